package us.dorvavio.example;

/**
 * One of the example's objects, named in lowercase as the host names its objects.
 */
public class original {

	public void execute() {
		System.out.println(getClass().getSimpleName() + " ran");
	}
}
