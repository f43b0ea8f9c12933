// Stand-in for the analytics SDK's configuration base class: the app subclasses it with a public
// no-argument class, and the core service creates that class by name (see CoreService.setConfigClass).
package app.collect;

public abstract class ClientConfig {
}
