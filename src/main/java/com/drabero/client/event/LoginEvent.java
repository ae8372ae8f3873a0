package com.drabero.client.event;

/**
 * An event with no fields; receiving it is the whole signal.
 */
public class LoginEvent {
}
