/*
 * Has no fields or methods; the class itself is all an instance carries.
 */
package com.daltedex.deepsleep.utils;

public class IsPausingMusicEvent {
}
