/*
 * Stand-in for the Windows certificate-store JCA provider, which no registry serves. This host
 * has no Windows store, so creating the provider always fails, as it does where the native
 * library is missing; the program then falls back to its default key and certificate stores.
 */
package se.assembla.jce.provider.ms;

import java.security.Provider;

public class MSProvider extends Provider {

    public MSProvider() {
        super("assembla", "1.0", "Windows certificate store (not available on this host)");
        throw new UnsatisfiedLinkError("no Windows certificate store on this host");
    }
}
