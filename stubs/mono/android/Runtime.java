// Stand-in for the Xamarin (Mono for Android) runtime's Runtime: the host program hands it in.
// It records each registration so that a try can read it; the managed methods stay unbound.
package mono.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Runtime {

    /**
     * One registration: the managed type, its Java peer class and the peer's method table.
     */
    public static final class Registration {
        public final String managedType;
        public final Class<?> peerClass;
        public final String methods;

        Registration(String managedType, Class<?> peerClass, String methods) {
            this.managedType = managedType;
            this.peerClass = peerClass;
            this.methods = methods;
        }
    }

    private static final List<Registration> REGISTRATIONS = Collections.synchronizedList(new ArrayList<Registration>());

    public static void register(String managedType, Class<?> peerClass, String methods) {
        REGISTRATIONS.add(new Registration(managedType, peerClass, methods));
    }

    public static List<Registration> getRegistrations() {
        return new ArrayList<Registration>(REGISTRATIONS);
    }
}
