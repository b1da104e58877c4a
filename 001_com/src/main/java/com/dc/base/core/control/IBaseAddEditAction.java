/*
 * Marker interface for add and edit actions; it declares nothing beyond IBaseAction.
 */
package com.dc.base.core.control;

public interface IBaseAddEditAction extends IBaseAction{


}
