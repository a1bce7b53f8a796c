package obvarex.p2pwificam.client;

/** 
 * 描述：对话框点击事件回调接口
 */
public interface ChoiceCallback {

    /**
     * 对话框左侧按钮被点击
     */
    void onLeftClicked();

    /**
     * 对话框右侧按钮被点击
     */
    void onRightClicked();
}
