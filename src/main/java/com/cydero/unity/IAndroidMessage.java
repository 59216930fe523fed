package com.cydero.unity;

/**
 * The Unity side's receiver of Java messages, set through
 * AndroidMessageBridge.setInterfaceImplementation: each message names the Unity class, the method
 * to call on it and that method's input.
 */
public interface IAndroidMessage {

    void AndroidMessage(String className, String methodName, String methodInput);
}
