/*
 * Publishes events to subscribers registered per event type, each running on the executor chosen
 * when it subscribed. Until a() is first called, published events wait in queue b. a() then
 * delivers them and sets b to null, after which a(event) dispatches at once.
 */
package com.google.firebase.components;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class q implements com.google.firebase.c.c, com.google.firebase.c.d {
  private final Map<Class<?>, ConcurrentHashMap<com.google.firebase.c.b<Object>, Executor>> a =
      new HashMap<>();

  /**
   * Non-null only before the first a() call; null also marks that startup delivery has happened.
   */
  private Queue<com.google.firebase.c.a<?>> b = new ArrayDeque<>();
  private final Executor c;

  q(Executor defaultExecutor) {
    this.c = defaultExecutor;
  }

  // Hands the event to the subscriber held in the entry.
  static void access$000(Map.Entry entry, com.google.firebase.c.a event) {
    ((com.google.firebase.c.b) entry.getKey()).a(event);
  }

  /**
   * Only the lookup holds the lock. The returned entries belong to a ConcurrentHashMap, so callers
   * may iterate them while other threads subscribe.
   */
  private synchronized Set<Map.Entry<com.google.firebase.c.b<Object>, Executor>> b(com.google.firebase.c.a<?> event) {
    ConcurrentHashMap<com.google.firebase.c.b<Object>, Executor> set = a.get(event.a());

    return set == null ? Collections.<Map.Entry<com.google.firebase.c.b<Object>, Executor>>emptySet() : set.entrySet();
  }

  void a() {
    Queue<com.google.firebase.c.a<?>> pending = null;
    // Swapping the queue out under the lock makes any later call a no-op and lets delivery run
    // without the lock.
    synchronized (this) {
      if (b != null) {
        pending = b;
        b = null;
      }
    }
    if (pending != null) {
      for (com.google.firebase.c.a<?> event : pending) {
        a(event);
      }
    }
  }

  public void a(com.google.firebase.c.a<?> event) {
    com.google.android.gms.common.internal.o.a(event);
    synchronized (this) {
      if (b != null) {
        b.add(event);
        return;
      }
    }

    for (Map.Entry<com.google.firebase.c.b<Object>, Executor> entry : b(event)) {
      Executor executor = entry.getValue();
      executor.execute(r.a(entry, event));
    }
  }

  @Override
  public <T> void a(Class<T> type, com.google.firebase.c.b<? super T> handler) {
    // Uses the executor given to the constructor.
    a(type, c,  handler);
  }

  @Override
  public synchronized <T> void a(
      Class<T> type, Executor executor, com.google.firebase.c.b<? super T> handler) {
    com.google.android.gms.common.internal.o.a(type);
    com.google.android.gms.common.internal.o.a(handler);
    com.google.android.gms.common.internal.o.a(executor);
    // Subscribing the same handler to a type again keeps one entry and replaces its executor.
    if (!a.containsKey(type)) {
      a.put(type, new ConcurrentHashMap<com.google.firebase.c.b<Object>, Executor>());
    }
    a.get(type).put((com.google.firebase.c.b<Object>) handler, executor);
  }
}
