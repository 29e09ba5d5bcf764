/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package tw.raltelor.app.icecream;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE = "tw.raltelor.app.icecream.permission.C2D_MESSAGE";
  }
}
