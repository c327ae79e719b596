/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.ellebex.agent;

public final class SmsAgentApplication_ComponentTreeDeps {
}
