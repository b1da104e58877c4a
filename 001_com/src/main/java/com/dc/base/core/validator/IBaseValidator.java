/*
 * Validator contract: supports tells whether this validator applies to a service.
 */
package com.dc.base.core.validator;

import com.dc.base.core.business.IBaseService;

public interface IBaseValidator {
    boolean supports(IBaseService service);
}
