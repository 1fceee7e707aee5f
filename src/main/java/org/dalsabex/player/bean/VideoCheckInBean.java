/*
 * Serializable response shape for a video roll call: an outer record for one project and device
 * carries a list of per-person entries of the nested VideoCheckInMemberBean. Both classes expose
 * public fields and offer an empty constructor plus one that fills every field. Instances can
 * therefore be built by field assignment or in one call.
 */
package org.dalsabex.player.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 视频点名返回的最外层数据
 */
public class VideoCheckInBean implements Serializable
{
    public String engineeringName;  // 工程名字
    public String engineeringId;    // 工程id
    public String videoAddress;         // 设备名称
    public String videoId;           // 设备id
    public String groupId;
    public String engSourceId;
    public String projectSourceId;
    /**
     * The constructor keeps the caller's list reference, so later edits to that list show here.
     * The field is null after the empty constructor.
     */
    public List<VideoCheckInMemberBean> dailySuperviseVideoRollCallMemberDtos;

    public VideoCheckInBean(){}

    /**
     * Argument order differs from field order: engineeringId comes before engineeringName, so
     * passing them the other way round silently swaps the two strings.
     */
    public VideoCheckInBean(String engineeringId, String engineeringName, String videoAddress, String videoId, String groupId, String engSourceId, String projectSourceId, List<VideoCheckInMemberBean> dailySuperviseVideoRollCallMemberDtos)
    {
        this.engineeringId = engineeringId;
        this.engineeringName = engineeringName;
        this.videoAddress = videoAddress;
        this.videoId = videoId;
        this.groupId = groupId;
        this.engSourceId = engSourceId;
        this.projectSourceId = projectSourceId;
        this.dailySuperviseVideoRollCallMemberDtos = dailySuperviseVideoRollCallMemberDtos;
    }

    /**
     * 点名的人员数据
     */
    public static class VideoCheckInMemberBean implements Serializable
    {
        public String callId;           // 点名Id
        public String memberId;         // 点名人员Id
        public String memberName;       // 人员名字
        public String jobName;          // 职位名字
        /**
         * Defaults to 0 when the empty constructor is used.
         */
        public int status;              // 点名状态
        public String enterpriseName;   // 员工所在组织名字
        public String mobile;           // 员工手机号
        public String identityCard;     // 员工身份证

        public VideoCheckInMemberBean(){}

        public VideoCheckInMemberBean(String callId, String memberId, String memberName, String jobName, int status, String enterpriseName, String mobile, String identityCard)
        {
            this.callId = callId;
            this.memberId = memberId;
            this.memberName = memberName;
            this.jobName = jobName;
            this.status = status;
            this.enterpriseName = enterpriseName;
            this.mobile = mobile;
            this.identityCard = identityCard;
        }
    }
}
