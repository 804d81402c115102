package com.pelsaro.and.liuliu.bean;

import java.io.Serializable;

/**
 * An entry of the notice list. NoticeActivity only keeps a list of them; no field is read.
 */
public class MessageInfo implements Serializable {
}
