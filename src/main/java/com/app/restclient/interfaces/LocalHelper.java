/*
 * Empty marker interface, kept through code shrinking by @Keep; AddTab implements it.
 */
package com.app.restclient.interfaces;

import androidx.annotation.Keep;

@Keep
public interface LocalHelper {
}
