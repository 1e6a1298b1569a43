package com.ralnonex.schubi;

/**
 * Common base type with no members; subclasses carry all their own state.
 */
public abstract class Screen {
}
