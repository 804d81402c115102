/*
 * Shared code and msg fields that response beans such as NIMLoginInfo extend.
 */
package com.pelsaro.and.liuliu.bean;

import java.io.Serializable;

public class BaseData implements Serializable {
    public int code;
    public String msg;
}
