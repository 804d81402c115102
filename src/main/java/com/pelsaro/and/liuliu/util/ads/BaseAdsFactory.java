package com.pelsaro.and.liuliu.util.ads;

/**
 * 抽象工厂，具体业务放到各平台的Factory里去处理
 */
public abstract class BaseAdsFactory implements AdsFactory {

}
