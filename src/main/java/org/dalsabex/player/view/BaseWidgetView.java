/*
 * Base for custom widgets that inflate a subclass-chosen layout as their child, with animation
 * hooks.
 */
package org.dalsabex.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class BaseWidgetView extends RelativeLayout {

    public BaseWidgetView(Context context) {
        super(context, null);
    }

    /**
     * getLayoutId and initView run inside this constructor, before subclass field initializers.
     * Subclasses must therefore create what they need within those calls. The one-argument
     * constructor inflates nothing.
     */
    public BaseWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View currentView = View.inflate(context, getLayoutId(), null);
        initView(currentView, context);
        startAnim();
        this.addView(currentView);
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View currentView, Context context);

    /**
     * 开启动画
     */
    public void startAnim() {
    }

    /**
     * 关闭动画
     */
    public void stopAnim() {

    }
}
