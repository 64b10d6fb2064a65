/*
 * Captures a complete generic Type at runtime so code can work with parameterized types that
 * erasure would otherwise lose. One way is to subclass it anonymously, such as new
 * TypeToken<List<String>>(){}, where the protected constructor reads the type argument from the
 * generic superclass. The other is to wrap a known Type through of or a Class through get. In both
 * cases the type is canonicalized with Gson's internal type helpers, the raw class is derived from
 * it, and the hash code is computed once. Equality compares the stored types using Gson's Type
 * equality rather than object identity.
 */
package com.drabedex.android.songsEnglish.proguard;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {

   /**
    * The erased class of the type. For example, List<String> gives List.
    */
   final Class<? super T> rawType;

   final Type type;

   /**
    * Computed once in the constructor; hashCode returns it without touching the type again.
    */
   final int cachedHashCode;

   /**
    * Reads T from the anonymous subclass. For example, new TypeToken<Map<String,Integer>>(){}
    * stores Map<String,Integer> as the type and Map as rawType.
    */
   protected TypeToken() {
      this.type = getSuperclassTypeParameter(this.getClass());
      this.rawType = (Class<? super T>) com.google.gson.internal.$Gson$Types.getRawType(this.type);
      this.cachedHashCode = this.type.hashCode();
   }

   /**
    * Used by of and get. The given type must be non-null, because checkNotNull rejects a null
    * before canonicalization.
    */
   TypeToken(Type type) {
      this.type = com.google.gson.internal.$Gson$Types.canonicalize(com.google.gson.internal.$Gson$Preconditions.checkNotNull(type));
      this.rawType = (Class<? super T>) com.google.gson.internal.$Gson$Types.getRawType(this.type);
      this.cachedHashCode = this.type.hashCode();
   }

   public static TypeToken<?> of(Type type) {
      return new TypeToken(type);
   }

   static Type getSuperclassTypeParameter(Class<?> subclass) {
      Type superclass = subclass.getGenericSuperclass();
      // A subclass that extends the raw TypeToken has a plain Class as its generic superclass.
      // There is then no type argument to read, so construction fails.
      if(superclass instanceof Class) {
         throw new RuntimeException("Missing type parameter.");
      } else {
         ParameterizedType parameterized = (ParameterizedType)superclass;
         // TypeToken has exactly one type parameter, so its type argument is always at index 0.
         return com.google.gson.internal.$Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
      }
   }

   public static <T> TypeToken<T> get(Class<T> type) {
      return new TypeToken(type);
   }

   public final Class<? super T> getRawType() {
      return this.rawType;
   }

   public final Type getType() {
      return this.type;
   }

   @Override
   public final boolean equals(Object o) {
      // Two tokens built in different ways, such as an anonymous subclass and get with the same
      // class, compare equal when their canonical types match.
      return o instanceof TypeToken && com.google.gson.internal.$Gson$Types.equals(this.type, ((TypeToken)o).type);
   }

   @Override
   public final int hashCode() {
      return this.cachedHashCode;
   }

   @Override
   public final String toString() {
      return com.google.gson.internal.$Gson$Types.typeToString(this.type);
   }
}
