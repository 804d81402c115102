/*
 * Holds one app-wide LiveData of system broadcast messages, so every observer and poster shares
 * the instance returned by getInstance.
 */
package com.pelsaro.and.liuliu.observer;

import androidx.lifecycle.MutableLiveData;

import com.pelsaro.and.liuliu.bean.NIMSystemBroadcastMessage;

/**
 * 单例
 */
public class NIMSystemBroadcastMessageReadObserver extends MutableLiveData<NIMSystemBroadcastMessage.SystemBroadcastMessage> {
    private static NIMSystemBroadcastMessageReadObserver sInstance;
    /**
     * Builds the instance on first call; the second null check inside the class lock stops two
     * racing threads from each creating one.
     */
    public static NIMSystemBroadcastMessageReadObserver getInstance(){
        if (sInstance==null){
            synchronized (NIMSystemBroadcastMessageReadObserver.class){
                if (sInstance==null){
                    sInstance = new NIMSystemBroadcastMessageReadObserver();
                }
            }
        }
        return sInstance;
    }

    private NIMSystemBroadcastMessageReadObserver(){}
}
