/*
 * An event with no fields; receiving it is the whole signal.
 */
package com.drabero.client.event;

public class DeletePostEvent {
}
