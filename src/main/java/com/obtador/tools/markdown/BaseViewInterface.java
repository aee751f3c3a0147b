package com.obtador.tools.markdown;

import android.os.Bundle;

/**
 * activity接口，约束子类的规范。
 */
public interface BaseViewInterface {

    /**
     * 获取布局文件
     * @return 该界面的布局文件id
     */
    int getLayoutId();

    /**
     * 在onCreate之后调用
     * @param savedInstanceState activity保存的状态
     */
    void onCreateAfter(Bundle savedInstanceState);

    /**
     * 初始化数据
     */
    void initData();
}
