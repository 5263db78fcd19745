/*
 * Package-private class that has no members and no behaviour.
 */
package com.nokia.wap.sdk.wml;

class WMLTextAttribute$1_1
{
}
