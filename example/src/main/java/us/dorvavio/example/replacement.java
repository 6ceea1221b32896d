package us.dorvavio.example;

/**
 * The example's other object, to stand in for original with mock:original=replacement.
 */
public class replacement extends original {
}
