/*
 * Declares an empty class with no fields, so only its type carries meaning.
 */
package com.zalvivel.lfys.event;

public class ClearMoneyEvent {
}
