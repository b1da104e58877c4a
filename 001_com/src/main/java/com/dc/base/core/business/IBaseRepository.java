package com.dc.base.core.business;

/**
 * 基类仓库的接口
 * 
 */
public interface IBaseRepository {

}
