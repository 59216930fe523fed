/*
 * Empty marker interface; implementers gain no methods from it.
 */
package com.renvifen.jarcore.login.datasource;

public interface LoginResponse {

}
