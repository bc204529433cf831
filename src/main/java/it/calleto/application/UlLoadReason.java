/*
 * Declares two load-reason constants with no fields or methods.
 */
package it.calleto.application;

/**
 * @enum UlLoadReason
 */
public enum UlLoadReason {
    CONTEXT_CREATED,
    FRAGMENT_SET
}
