package app.model;

/**
 * Something that is logged through its toString().
 */
public interface Printable {
}
