package com.dc.base.core.business;

/**
 * 描述：整个项目中，除了业务服务类之外的其它底层方法，比如持久化，远程Restful调用，Spring security调用或者JMS调用.
 * 都放在仓库内进行打包。
 * 仓库类中不允许出现业务逻辑，只能是基础功能的不变封装，同时业务层会根据具体业务参数
 * 调用仓库类方法 
 * 
 */

public class BaseRepository implements IBaseRepository {

}
