/*
 * Empty interface that declares no methods.
 */
package com.renvirix.jiangyinbusiness.base;

public interface Returnnable {
}
