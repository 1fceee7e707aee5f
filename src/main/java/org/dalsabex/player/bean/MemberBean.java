/*
 * Serializable mutable record of one person, with public fields that are set directly or through
 * the five-argument constructor. That constructor leaves regionId, identityCard, enterpriseName
 * and status at their defaults of null and 0.
 */
package org.dalsabex.player.bean;

import java.io.Serializable;

public class MemberBean implements Serializable
{
    public String id;       // 人员id
    public String name;     // 人员名字
    public String jobNumber;    // 人员工号
    public String phoneNumber;  // 人员手机号
    public String regionId;     // 人员所属标段
    public String identityCard; // 身份证号
    public String headerUrl;    // 头像url
    public String enterpriseName;   // 人员所属组织名字
    public int status;

    public MemberBean(){}

    public MemberBean(String id, String name, String jobNumber, String phoneNumber, String headerUrl)
    {
        this.id = id;
        this.name = name;
        this.jobNumber = jobNumber;
        this.phoneNumber = phoneNumber;
        this.headerUrl = headerUrl;
    }

    /**
     * ArrayAdapter rows show this text, e.g. job number "J12" and name "Test" give "J12 - Test"; a
     * null field prints as "null".
     */
    @Override
    public String toString()
    {
        return String.format("%s - %s", jobNumber, name);
    }
}
