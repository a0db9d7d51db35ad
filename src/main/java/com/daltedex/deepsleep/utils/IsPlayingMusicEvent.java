/*
 * Empty marker class with no fields or methods; instances differ only by type.
 */
package com.daltedex.deepsleep.utils;

public class IsPlayingMusicEvent {
}
