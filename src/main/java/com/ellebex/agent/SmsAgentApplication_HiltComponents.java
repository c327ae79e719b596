/*
 * Wires the app's dependency-injection component tree. SingletonC is the root and installs the
 * database, network, work and worker modules. ActivityRetainedC and ServiceC sit under it,
 * ActivityC and ViewModelC under ActivityRetainedC, and FragmentC, ViewC and ViewWithFragmentC
 * below ActivityC. Each parent reaches a child through a small module that names the child in its
 * subcomponents list and binds the child's Builder to a Hilt builder type, so Hilt's component
 * managers can create children at run time. The injector interfaces a component implements decide
 * which app classes are filled from its bindings.
 */
package com.ellebex.agent;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

import com.ellebex.agent.di.DatabaseModule;
import com.ellebex.agent.di.NetworkModule;
import com.ellebex.agent.di.WorkModule;
import com.ellebex.agent.sms.BootReceiver_GeneratedInjector;
import com.ellebex.agent.sms.SmsReceiver_GeneratedInjector;
import com.ellebex.agent.sync.ServerConnectionWorker_HiltModule;
import com.ellebex.agent.sync.SmsDeliveryWorker_HiltModule;
import com.ellebex.agent.sync.SmsMonitoringService_GeneratedInjector;
import com.ellebex.agent.sync.SmsStatusSyncWorker_HiltModule;
import com.ellebex.agent.ui.EventDetailActivity_GeneratedInjector;
import com.ellebex.agent.ui.EventDetailViewModel_HiltModules;
import com.ellebex.agent.ui.MainActivity_GeneratedInjector;
import com.ellebex.agent.ui.MainViewModel_HiltModules;
import com.ellebex.agent.ui.PaymentMethodsActivity_GeneratedInjector;
import com.ellebex.agent.ui.PaymentMethodsViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivitySavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import jakarta.inject.Singleton;

/**
 * The private constructor blocks instances; all content is the nested components and modules.
 */
public final class SmsAgentApplication_HiltComponents {
  private SmsAgentApplication_HiltComponents() {
  }

  /**
   * A child of SingletonC through ServiceCBuilderModule. It installs no modules of its own, so
   * SmsMonitoringService, whose injector it implements, gets its fields from what SingletonC
   * offers.
   */
  @Subcomponent
  public abstract static class ServiceC implements SmsMonitoringService_GeneratedInjector,
                                                   ServiceComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * A child of ActivityRetainedC through ViewModelCBuilderModule. The three BindsModules supply
   * the view-model providers that HiltViewModelFactory reads through ViewModelFactoriesEntryPoint.
   * Each view model needs both its BindsModule here and its KeyModule in ActivityRetainedC.
   */
  @Subcomponent(
      modules = {
          EventDetailViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          MainViewModel_HiltModules.BindsModule.class,
          PaymentMethodsViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
                                                     HiltViewModelFactory.ViewModelFactoriesEntryPoint,
                                                     GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Makes ActivityC a child of ActivityRetainedC, which installs this module. It exposes
   * ActivityC's Builder as the ActivityComponentBuilder type that ActivityComponentManager asks
   * for.
   */
  @dagger.Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Built per activity from ActivityRetainedC, so it sees activity-retained and singleton
   * bindings. Only the three activities whose injectors it implements can be filled here.
   * Installing FragmentCBuilderModule and ViewCBuilderModule makes FragmentC and ViewC its
   * children.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class
      }
  )
  public abstract static class ActivityC implements EventDetailActivity_GeneratedInjector,
                                                    MainActivity_GeneratedInjector,
                                                    PaymentMethodsActivity_GeneratedInjector,
                                                    ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint,
                                                    HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
                                                    FragmentComponentManager.FragmentComponentBuilderEntryPoint,
                                                    ViewComponentManager.ViewComponentBuilderEntryPoint,
                                                    GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Places FragmentC under ActivityC, which installs this module.
   */
  @dagger.Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Implements no injector for an app class. Its entry points give Hilt the fragment view-model
   * factories and the builder for ViewWithFragmentC, its child.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FragmentComponent,
                                                   DefaultViewModelFactories.FragmentEntryPoint,
                                                   ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
                                                   GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Places ViewWithFragmentC under FragmentC, the only component listing this module.
   */
  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Places ViewC under ActivityC, so these views see activity bindings but none from a fragment.
   */
  @dagger.Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installs no modules and implements no app injector. Hilt reaches its builder through
   * ActivityC's ViewComponentBuilderEntryPoint.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Same shape as ViewC, but its parent is FragmentC, so fragment bindings are visible too.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
                                                            GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * The root, with one instance per application, so singleton-scoped bindings are cached here.
   * Both Singleton annotations let bindings scoped with either the jakarta or the javax variant
   * match. BootReceiver, SmsReceiver and the application are injected here directly, so they can
   * use only singleton-level bindings. Its builder modules make ActivityRetainedC and ServiceC its
   * children.
   */
  @Component(
      modules = {
          ApplicationContextModule.class,
          DatabaseModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          HiltWrapper_WorkerFactoryModule.class,
          NetworkModule.class,
          ServerConnectionWorker_HiltModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          SmsDeliveryWorker_HiltModule.class,
          SmsStatusSyncWorker_HiltModule.class,
          WorkModule.class
      }
  )
  @Singleton
  @javax.inject.Singleton
  public abstract static class SingletonC implements SmsAgentApplication_GeneratedInjector,
                                                    BootReceiver_GeneratedInjector,
                                                    SmsReceiver_GeneratedInjector,
                                                    SingletonComponent, GeneratedComponent,
                                                    FragmentGetContextFix.FragmentGetContextFixEntryPoint,
                                                    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
                                                    ServiceComponentManager.ServiceComponentBuilderEntryPoint {
  }

  /**
   * Places ActivityRetainedC under SingletonC, which installs this module.
   */
  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  @Subcomponent(
      modules = {
          EventDetailViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_ActivitySavedStateHandleModule.class,
          MainViewModel_HiltModules.KeyModule.class,
          PaymentMethodsViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class
      }
  )
  @dagger.hilt.android.scopes.ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
                                                            ActivityComponentManager.ActivityComponentBuilderEntryPoint,
                                                            HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
                                                            GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Places ViewModelC under ActivityRetainedC, so view models see retained and singleton bindings
   * but no activity bindings.
   */
  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Places ServiceC under SingletonC, so services get no activity-level bindings.
   */
  @dagger.Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }
}
