/*
 * Builds a component runtime. The constructor gathers a component exposing its own q event bus,
 * then every registrar's components, then the extra ones. It passes the list to m.a and wraps each
 * component in an s keyed by that component. Components whose g() is true are indexed by each
 * listed interface for lookup through c(Class). The rest are grouped per interface into set
 * providers served by d(Class). a(boolean) calls a() on the chosen providers and then releases the
 * events held back in q.
 */
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

@SuppressWarnings("rawtypes")
public class i extends a {
  /**
   * Shared fallback that d(Class) returns for any interface with no set contributors.
   */
  private static final com.google.firebase.d.a<Set<Object>> a = l.b();
  private final Map<b<?>, s<?>> b_3 =
      new HashMap<>();
  private final Map<Class<?>, s<?>> c =
      new HashMap<>();
  private final Map<Class<?>, s<Set<?>>> d =
      new HashMap<>();
  private final q e;

  public i(
      Executor defaultEventExecutor,
      Iterable<h> componentRegistrars,
      b<?>... additionalComponents
  ) {
    e = new q(defaultEventExecutor);
    List<b<?>> components = new ArrayList<>();

    components.add(b.a(e,
        q.class, com.google.firebase.c.d.class, com.google.firebase.c.c.class));
    for (h registrar : componentRegistrars) {
      components.addAll(registrar.getComponents());
    }
    Collections.addAll(components, additionalComponents);

    m.a(components);

    for (b<?> component : components) {
      b_3.put(
          component, new s<>(j.a(this, component)));
    }
    // a() must fill c before its closing c() check, which looks dependencies up in c. b() only
    // reads b_3 and writes d.
    a();
    b();
  }

  // Builds the component's instance through its factory.
  static Object access$000(i runtime, b component) {
    return component.c().a(new u(component, runtime));
  }

  // Collects the values of all providers into an unmodifiable set.
  static Set access$100(Set providers) {
    Set values = new HashSet<>();
    for (s provider : (Set<s>) providers) {
      values.add(provider.a());
    }
    return Collections.unmodifiableSet(values);
  }

  private void a() {
    for (Map.Entry<b<?>, s<?>> entry : b_3.entrySet()) {
      b<?> component = entry.getKey();
      // Only components with g() true enter c. When two of them list the same interface, the one
      // iterated last wins.
      if (!component.g()) {
        continue;
      }
      s<?> provider = entry.getValue();
      for (Class<?> anInterface : component.a()) {
        c.put(anInterface, provider);
      }
    }
    c();
  }

  private void b() {
    Map<Class<?>, Set<s<?>>> setsWithProviders = new HashMap<>();
    for (Map.Entry<b<?>, s<?>> entry : b_3.entrySet()) {
      b<?> component = entry.getKey();

      if (component.g()) {
        continue;
      }
      s<?> provider = entry.getValue();
      for (Class<?> intf : component.a()) {
        if (!setsWithProviders.containsKey(intf)) {
          setsWithProviders.put(intf, new HashSet<s<?>>());
        }
        setsWithProviders.get(intf).add(provider);
      }
    }
    for (Map.Entry<Class<?>, Set<s<?>>> entry : setsWithProviders.entrySet()) {
      final Set<s<?>> value = entry.getValue();

      d.put(
          entry.getKey(), new s<Set<?>>(k.a(value)));
    }
  }

  private void c() {
    for (b<?> component : b_3.keySet()) {
      for (n dependency : component.b()) {
        // Only dependencies whose b() is true are enforced, and only against c. An interface
        // offered solely by set components therefore still throws t here.
        if (dependency.b() && !c.containsKey(dependency.a())) {
          throw new t(String.format("Unsatisfied dependency for component %s: %s",
              component, dependency.a()));
        }
      }
    }
  }

  public void a(boolean eagerOnly) {
    for (Map.Entry<b<?>, s<?>> entry : b_3.entrySet()) {
      b<?> component = entry.getKey();
      s<?> provider = entry.getValue();
      // With eagerOnly false, only e() components run; with it true, f() components run as well.
      // e.a() comes last, so queued events reach subscribers after these providers.
      if (component.e() || (component.f() && eagerOnly)) {
        provider.a();
      }
    }
    e.a();
  }

  @Override
  public <T> com.google.firebase.d.a<T> c(Class<T> anInterface) {
    com.google.android.gms.common.internal.o.a(anInterface, "Null interface requested.");
    // HashMap.get yields null for an interface that no g() component listed; unlike d(Class), this
    // can return null.
    return (com.google.firebase.d.a<T>) c.get(anInterface);
  }

  @Override
  public <T> com.google.firebase.d.a<Set<T>> d(Class<T> anInterface) {
    com.google.firebase.d.a<Set<T>> result = (com.google.firebase.d.a) d
        .get(anInterface);

    return result != null ? result : (com.google.firebase.d.a<Set<T>>) (com.google.firebase.d.a) a;
  }
}
