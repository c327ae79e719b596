/*
 * Declares one method taking an SmsAgentApplication; SingletonC implements this interface.
 */
package com.ellebex.agent;

public interface SmsAgentApplication_GeneratedInjector {
  void injectSmsAgentApplication(SmsAgentApplication smsAgentApplication);
}
