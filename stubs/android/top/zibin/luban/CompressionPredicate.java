/*
 * Stand-in for the Luban image compression library, which no registry serves: whether an image
 * is to be compressed at all.
 */
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
