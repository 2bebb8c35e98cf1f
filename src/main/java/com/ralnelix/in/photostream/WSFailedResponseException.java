/*
 * A member-less checked exception, declared by the screens' getData methods.
 */
package com.ralnelix.in.photostream;

public class WSFailedResponseException extends Exception {
}
