package com.nokia.wap.sdk.script;

/**
 * This class is used to hold the value of an implicit parameter.
 * 
 */
class WSImplicitParam
{
    /**
     * This is a mutable, package-visible field, so any holder of the instance sees updates made
     * through another reference.
     */
    int value;
}
