// Stand-in for the VOTable writer library voi.vowrite: a small working replacement written from its callers.
package voi.vowrite;

/**
 * A RESOURCE element (no attributes).
 */
public class VOTableResource {
}
