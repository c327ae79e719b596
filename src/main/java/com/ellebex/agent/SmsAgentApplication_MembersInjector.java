/*
 * Fills the application's workerFactory field. create wraps a provider, and injectMembers takes
 * one HiltWorkerFactory from it and assigns it through the static injectWorkerFactory.
 */
package com.ellebex.agent;

import androidx.hilt.work.HiltWorkerFactory;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class SmsAgentApplication_MembersInjector implements MembersInjector<SmsAgentApplication> {
  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  private SmsAgentApplication_MembersInjector(Provider<HiltWorkerFactory> workerFactoryProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
  }

  @Override
  public void injectMembers(SmsAgentApplication instance) {
    // The provider is read on each call, not at construction, so the factory is resolved only when
    // injection runs.
    injectWorkerFactory(instance, workerFactoryProvider.get());
  }

  public static MembersInjector<SmsAgentApplication> create(
      Provider<HiltWorkerFactory> workerFactoryProvider) {
    return new SmsAgentApplication_MembersInjector(workerFactoryProvider);
  }

  public static void injectWorkerFactory(SmsAgentApplication instance,
      HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;
  }
}
