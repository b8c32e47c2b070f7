// Stand-in for the archive framework's uiskeleton.view.components: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.view.components;

/**
 * A component that asked for a login and resumes its pending action once the user is logged in.
 */
public interface AuthenticatedComponent {

    /**
     * Called after a successful login started on behalf of this component.
     */
    void postAuthentication();
}
