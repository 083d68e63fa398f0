/*
 * A mutable 2D vector with long components, used for fixed-point maths. The static methods return
 * new vectors, while the InPlace methods change the receiver.
 */
package unnamed;

public class Vec2{

  public Vec2(long u, long v){
    this.u = u;
    this.v = v;
  }
  
  public long dot(Vec2 rhs){
    return rhs.u*u + rhs.v*v;
  }
  
  public static long dot(Vec2 a, Vec2 b){
    return a.u*b.u + a.v*b.v;
  }
  
  public long normSquared()
  {
    return u*u + v*v;
  }

  public static Vec2 add(Vec2 a, Vec2 b)
  {
    return new Vec2(a.u+b.u, a.v+b.v);
  }
  
  public static Vec2 subtract(Vec2 a, Vec2 b)
  {
    return new Vec2(a.u-b.u, a.v-b.v);
  }
  
  public void addInPlace(Vec2 b)
  {
    this.u += b.u;
    this.v += b.v;
  }
  
  public static Vec2 scale(Vec2 a, long k)
  {
    return new Vec2(a.u*k, a.v*k);
  }
  
  public void scaleInPlace(long k)
  {
    u *= k;
    v *= k;
  }
  
  public void divideInPlace(long k)
  {
    u /= k;
    v /= k;
  }

  public long length()
  {
    return MathUtil.sqrt(normSquared());
  }
  
  public static Vec2 swapped(Vec2 a)
  {
    return new Vec2(a.v, a.u);
  }
  
  // vector reflection
  public static Vec2 reflect(Vec2 incoming, Vec2 normal)
  {
    // Computes incoming - 2(incoming·normal/|normal|²)normal, so the normal need not be unit
    // length. It multiplies before dividing: incoming (3,-4) with normal (0,2) gives dot -8,
    // squared 4, then (0,32)/4 = (0,8), and the result is (3,4). A zero normal throws
    // ArithmeticException.
    long dotProduct = dot(incoming, normal);
    long normalSquared = dot(normal, normal);

    Vec2 result = scale(normal, -2L * dotProduct);
    result.divideInPlace(normalSquared);
    result.addInPlace(incoming);
    
    return result;
  }

  public long u;
  public long v;

}
