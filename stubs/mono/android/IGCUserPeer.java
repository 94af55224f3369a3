// Stand-in for the Xamarin (Mono for Android) runtime's IGCUserPeer: the host program hands it in.
package mono.android;

/**
 * A Java peer of a managed object: the managed side keeps the peer's references alive.
 */
public interface IGCUserPeer {

    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}
