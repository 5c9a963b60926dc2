package app.common;

import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import base.Checks;
import base.ClassHandleImpl;
import constraints.BitShiftTable;
import context.ContextElement;
import context.ContextKey;
import context.EmptyContext;
import context.ExecutionContext;
import context.PlusOperation;
import functions.Operation;
import platform.Platform;
import props.SystemProps;
import range.Span;
import reflect.ClassHandle;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

public abstract class AppUtils {
   public static final int ZERO = 0;

   /**
    * Equal references are skipped because Throwable.addSuppressed rejects a throwable suppressing
    * itself with IllegalArgumentException.
    */
   public static void addSuppressedException(Throwable throwable, Throwable exception) {
      Checks.checkParameter(throwable, "<this>");
      Checks.checkParameter(exception, "exception");
      if (throwable != exception) {
         Platform.INSTANCE.addSuppressed(throwable, exception);
      }
   }

   /**
    * True for a type variable, for a class that declares type parameters or is nested in one that
    * does, and for a parameterized type or wildcard whose arguments or bounds contain one. Null
    * gives false.
    */
   public static boolean containsTypeVariable(Type type) {
      if (type == null) {
         return false;
      } else if (type instanceof TypeVariable) {
         return true;
      } else if (type instanceof Class) {
         TypeVariable[] typeParameters = ((Class)type).getTypeParameters();
         if (typeParameters.length != 0) {
            return true;
         } else {
            // A nested class inside a generic class counts too. The walk ends at a top-level
            // class, whose declaring class is null.
            return containsTypeVariable(((Class)type).getDeclaringClass());
         }
      } else if (type instanceof ParameterizedType) {
         Type[] typeArguments = ((ParameterizedType)type).getActualTypeArguments();

         for (Type arg : typeArguments) {
            if (containsTypeVariable(arg)) {
               return true;
            }
         }

         return false;
      } else if (!(type instanceof WildcardType)) {
         return false;
      } else {
         Type[] bounds = ((WildcardType)type).getLowerBounds();
         if (bounds != null) {
            for (Type lowerBound : bounds) {
               if (containsTypeVariable(lowerBound)) {
                  return true;
               }
            }
         }

         bounds = ((WildcardType)type).getUpperBounds();
         if (bounds != null) {
            for (Type upperBound : bounds) {
               if (containsTypeVariable(upperBound)) {
                  return true;
               }
            }
         }

         return false;
      }
   }

   /**
    * Non-primitive classes come back unchanged, and each primitive, including void, maps to its
    * wrapper, e.g. int to Integer.
    */
   public static final Class<?> wrapperClass(ClassHandle classHandle) {
      Checks.checkParameter(classHandle, "<this>");
      Class<?> javaClass = ((ClassHandleImpl)classHandle).getJavaClass();
      if (!javaClass.isPrimitive()) {
         return javaClass;
      } else if ("boolean".equals(javaClass.getName())) {
         return Boolean.class;
      } else if ("char".equals(javaClass.getName())) {
         return Character.class;
      } else if ("byte".equals(javaClass.getName())) {
         return Byte.class;
      } else if ("short".equals(javaClass.getName())) {
         return Short.class;
      } else if ("int".equals(javaClass.getName())) {
         return Integer.class;
      } else if ("float".equals(javaClass.getName())) {
         return Float.class;
      } else if ("long".equals(javaClass.getName())) {
         return Long.class;
      } else if ("double".equals(javaClass.getName())) {
         return Double.class;
      } else {
         return "void".equals(javaClass.getName()) ? Void.class : javaClass;
      }
   }

   /**
    * A single element is the whole context, so the operation runs once as operation(initial,
    * element).
    */
   public static Object fold(ContextElement element, Object initial, Operation operation) {
      Checks.checkParameter(operation, "operation");
      return operation.apply(initial, element);
   }

   /**
    * Returns this element only when its key equals the requested key, otherwise null.
    */
   public static ContextElement getElement(ContextElement element, ContextKey key) {
      Checks.checkParameter(key, "key");
      return !Checks.areEqual(element.getKey(), key) ? null : element;
   }

   /**
    * Any failure to load, including linkage errors, is logged and turned into null, so callers
    * must check for null.
    */
   public static Class<?> classForName(String className) {
      try {
         return Class.forName(className);
      } catch (Throwable e) {
         Log.e("GARLEVEL/ReflectionUtil", "getClass: (" + className + ") " + e);
         return null;
      }
   }

   public static final Class<?> getRawType(Type type) {
      if (type == null) {
         throw new NullPointerException("type must not be null");
      } else if (type instanceof Class) {
         return (Class<?>)type;
      } else if (type instanceof ParameterizedType) {
         return (Class<?>)((ParameterizedType)type).getRawType();
      } else if (type instanceof GenericArrayType) {
         Type componentType = ((GenericArrayType)type).getGenericComponentType();
         // A zero-length array of the component's raw class yields the array class, e.g.
         // List<String>[] gives List[].class.
         return Array.newInstance(getRawType(componentType), 0).getClass();
      } else if (type instanceof WildcardType) {
         // A wildcard resolves to its first upper bound that has a raw class.
         Type[] upperBounds = ((WildcardType)type).getUpperBounds();
         if (upperBounds != null) {
            for (Type upperBound : upperBounds) {
               Class<?> rawType = getRawType(upperBound);
               if (rawType != null) {
                  return rawType;
               }
            }
         }

         return null;
      } else if (type instanceof TypeVariable) {
         throw new AssertionError("Type variables are not allowed in type references");
      } else {
         throw new AssertionError("Unhandled branch to get raw type for type " + type);
      }
   }

   /**
    * Only methods declared on cls itself are found, not inherited ones. Any failure is logged and
    * gives null.
    */
   public static Method getDeclaredMethodSafe(Class<?> cls, String methodName, Class<?>... parameterTypes) {
      try {
         return cls.getDeclaredMethod(methodName, parameterTypes);
      } catch (Throwable e) {
         Log.e("GARLEVEL/ReflectionUtil", "getMethod: (" + methodName + ") " + e);
         return null;
      }
   }

   /**
    * The call is logged as "invoke: <class>:<name>(<argClass>=<arg>, ...)" before invoking. Null
    * arguments are left out of the log but are still passed. Any failure, including one thrown by
    * the method, is logged and swallowed, and the return value is dropped.
    */
   public static void invokeLogged(Method method, Object instance, Object... args) {
      try {
         StringBuilder message = new StringBuilder("invoke: ")
               .append(instance != null ? instance.getClass() + ":" : "").append(method.getName());
         String argList = "(";

         for (Object arg : args) {
            if (arg != null) {
               argList = argList + arg.getClass() + "=" + arg + ", ";
            }
         }

         // Drops the separator after the last logged argument.
         if (argList.endsWith(", ")) {
            argList = argList.substring(0, argList.length() - 2);
         }

         Log.d("GARLEVEL/ReflectionUtil", message.append(argList + ")").toString());
         method.invoke(instance, args);
      } catch (Throwable e) {
         Log.e("GARLEVEL/ReflectionUtil", "invoke: (" + method.getName() + ") " + e);
      }
   }

   /**
    * Returns the nested listener's full name only when that class declares it, otherwise an empty
    * string.
    */
   public static String getFoldStateListenerName() {
      Class<?>[] declaredClasses = classForName("com.samsung.android.view.SemWindowManager").getDeclaredClasses();
      if (declaredClasses == null) {
         return "";
      }

      for (Class<?> declaredClass : declaredClasses) {
         if ("com.samsung.android.view.SemWindowManager$FoldStateListener".equals(declaredClass.getName())) {
            Log.d("GARLEVEL/ReflectionUtil", "getInnerInterfaceName: ".concat("com.samsung.android.view.SemWindowManager$FoldStateListener"));
            return "com.samsung.android.view.SemWindowManager$FoldStateListener";
         }
      }

      return "";
   }

   /**
    * Both checks always run, so an out-of-range index still logs the mount state. The result is
    * true only for an index in 1..500 with the mount present.
    */
   public static boolean isNvIndexAvailable(int index) {
      boolean isvalidIndex;
      if (index >= 1 && index <= 500) {
         isvalidIndex = true;
      } else {
         logNv("NVUtil", "isValidNVIndex", "index " + index + " is out of bound");
         isvalidIndex = false;
      }

      boolean isEFSMounted = false;
      String[] lineArray = readFileText("/proc/mounts").split("\n");

      for (String s : lineArray) {
         // Matched case-insensitively against each mount line, so the device and mount point must
         // appear next to each other in that order.
         if (s.toLowerCase().contains("/sec_efs /efs")) {
            isEFSMounted = true;
         }
      }

      if (!isEFSMounted) {
         logNv("NVUtil", "isEFSMounted", "efs not mounted");
      }

      return isvalidIndex && isEFSMounted;
   }

   /**
    * Empty parts become a single space so the "[tag$func](tid) msg" shape holds, e.g.
    * "[NVUtil$isEFSMounted](1234) efs not mounted".
    */
   public static void logNv(String tag, String func, String msg) {
      if (tag.equals("")) {
         tag = " ";
      }

      if (func.equals("")) {
         func = " ";
      }

      if (msg == null || msg.equals("")) {
         msg = " ";
      }

      Log.d("jomission_avoidance", "[" + tag + "$" + func + "](" + android.os.Process.myTid() + ") " + msg);
   }

   public static void logStackTrace(Exception e) {
      StackTraceElement[] item = e.getStackTrace();
      Log.w("jomission_avoidance", "WARNNING: " + e);

      for (StackTraceElement element : item) {
         Log.w("jomission_avoidance", "WARNNING:     " + element);
      }

   }

   /**
    * Removing the element's own key leaves the empty context. Any other key leaves the element as
    * it was.
    */
   public static ExecutionContext minusKey(ContextElement element, ContextKey key) {
      Checks.checkParameter(key, "key");
      return Checks.areEqual(element.getKey(), key) ? EmptyContext.INSTANCE : element;
   }

   public static void walkParentsForHint(InputConnection connection, EditorInfo info, View view) {
      // Walks up the view parents while the editor has no hint of its own.
      if (connection != null && info.hintText == null) {
         for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
         }
      }
   }

   public static ExecutionContext plusContext(ContextElement element, ExecutionContext context) {
      Checks.checkParameter(context, "context");
      return plus(element, context);
   }

   /**
    * Adding the empty context returns base itself. Otherwise each element of context is folded
    * onto base in turn.
    */
   public static ExecutionContext plus(ExecutionContext base, ExecutionContext context) {
      Checks.checkParameter(context, "context");
      return context != EmptyContext.INSTANCE ? (ExecutionContext)context.fold(base, PlusOperation.INSTANCE) : base;
   }

   /**
    * The name "Unknown", in any letter case, is read as no file. Each line is joined with a
    * leading newline, so the final trim removes the first one as well as outer whitespace. On a
    * read error the text gathered so far is returned, or "" if nothing was read.
    */
   public static String readFileText(String fullFileName) {
      if ("Unknown".equalsIgnoreCase(fullFileName)) {
         return "";
      } else {
         String ret = "";
         BufferedReader bufferedReader = null;

         try {
            FileReader reader = new FileReader(fullFileName);
            bufferedReader = new BufferedReader(reader);

            String line;
            do {
               line = bufferedReader.readLine();
               if (line == null) {
                  if (ret != null) {
                     ret = ret.trim();
                  }
                  break;
               }

               ret = ret + "\n" + line;
            } while(line != null);
         } catch (Exception e) {
            logStackTrace(e);
         } finally {
            if (bufferedReader != null) {
               try {
                  bufferedReader.close();
               } catch (IOException e) {
                  logStackTrace(e);
               }
            }

         }

         return ret;
      }
   }

   public static void recordNvHistory(int nvIndex, byte nvValue, boolean isSafe) {
      long currentMsec = System.currentTimeMillis();
      Date date = new Date(currentMsec);
      SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");
      String dateString = formatter.format(date);
      // One record per call: "time:GARLEVEL:index:value:isSafe". The byte is printed signed, so 0xFF
      // shows as -1.
      String NV_HISTORY_TO_BE_SAVE = dateString + ":GARLEVEL:" + nvIndex + ":" + (int) nvValue + ":" + isSafe + "\n";
      String currentHistory = readFileText("/efs/FactoryApp/jhist_nv");
      // Keeps the history below 100 lines by rewriting it without its oldest line.
      if (currentHistory != null && currentHistory.contains("\n")) {
         // The text was trimmed, so a newline means at least two lines, and a single-line history
         // is never shortened.
         ArrayList<String> historyLines = new ArrayList<>(Arrays.asList(currentHistory.split("\n")));
         // With 100 lines, one is dropped here and one is appended below, so the file holds 100
         // lines again.
         if (historyLines.size() >= 100) {
            logNv("NVAccessor", "recordHistSetNV", "over num of line" + 100 + ", remove hist " + historyLines.get(0));
            historyLines.remove(0);
            StringBuffer strBuff = new StringBuffer();
            Iterator<String> iterator = historyLines.iterator();

            while(iterator.hasNext()) {
               String line = iterator.next();
               strBuff.append(line + "\n");
            }

            String remainingHistory = strBuff.toString();
            if (remainingHistory == null) {
               logNv("NVUtil", "writeNsync", "value=null");
            } else {
               byte[] data = remainingHistory.getBytes();
               FileOutputStream writer = null;
               boolean written = false;
               boolean result = false;

               // This write truncates the file. The sync forces the data to storage before the
               // append below reopens it.
               try {
                  writer = new FileOutputStream("/efs/FactoryApp/jhist_nv");
                  writer.write(data);
                  writer.flush();
                  writer.getFD().sync();
                  written = true;
               } catch (Exception e) {
                  logStackTrace(e);
               } finally {
                  if (writer != null) {
                     try {
                        writer.close();
                        // Reported success needs both the write and the close to succeed.
                        result = written;
                     } catch (IOException e) {
                        logStackTrace(e);
                     }
                  }

               }

               logNv("NVUtil", "writeNsync", "path=/efs/FactoryApp/jhist_nv, res=" + result + ", value=" + remainingHistory);
            }
         }
      }

      // The append runs whether or not the rewrite above succeeded.
      byte[] data = NV_HISTORY_TO_BE_SAVE.getBytes();
      FileOutputStream fos = null;
      boolean appended = false;
      boolean result = false;

      try {
         fos = new FileOutputStream("/efs/FactoryApp/jhist_nv", true);
         fos.write(data);
         fos.flush();
         fos.getFD().sync();
         appended = true;
      } catch (Exception e) {
         logStackTrace(e);
      } finally {
         if (fos != null) {
            try {
               fos.close();
               result = appended;
            } catch (IOException e) {
               logStackTrace(e);
            }
         }

      }

      logNv("NVUtil", "writeNsyncContinuous", "path=/efs/FactoryApp/jhist_nv, res=" + result + ", value=" + NV_HISTORY_TO_BE_SAVE);
   }

   public static final void failNullParameter() {
      Checks.checkParameter(null, "arg0");
      throw null;
   }

   /**
    * Reads a decimal long system property. If the property is absent, or unreadable under a
    * security manager, defaultValue is returned. An empty or non-numeric value, or one outside
    * min..max inclusive, throws IllegalStateException.
    */
   public static final long getLongProperty(String name, long defaultValue, long min, long max) {
      int ready = SystemProps.READY;
      String str = null;

      try {
         str = System.getProperty(name);
      } catch (SecurityException e) {
      }

      if (str != null) {
         if (10 > new Span(2, 36, 1).last) {
            throw new IllegalArgumentException("radix 10 was not in valid range " + new Span(2, 36, 1));
         }

         Long parsed = null;
         int length = str.length();
         parse:
         if (length != 0) {
            int index = 0;
            char firstChar = str.charAt(0);
            // Digits accumulate as a negative number so Long.MIN_VALUE, whose magnitude exceeds
            // Long.MAX_VALUE, can be parsed. limit is the most negative total allowed.
            long limit = -Long.MAX_VALUE;
            boolean negative = false;
            if (firstChar < '0') {
               // A single character below '0', such as a lone sign, is not a number.
               if (length == 1) {
                  break parse;
               }

               if (firstChar == '-') {
                  negative = true;
                  limit = Long.MIN_VALUE;
                  index = 1;
               } else if (firstChar == '+') {
                  index = 1;
               } else {
                  break parse;
               }
            }

            // Accumulates negatively; the first bound is Long.MIN_VALUE / 36 and is narrowed on demand.
            long result = 0L;
            long limitBeforeMul = -256204778801521550L;
            for (; index < length; index++) {
               int digit = Character.digit((int) str.charAt(index), 10);
               if (digit < 0) {
                  break parse;
               }

               if (result < limitBeforeMul) {
                  if (limitBeforeMul != -256204778801521550L) {
                     break parse;
                  }

                  // Narrowed once to limit / 10, since a total below it would overflow when
                  // multiplied by 10. For "-9223372036854775808" the last step holds
                  // -922337203685477580, which times 10 is -9223372036854775800, and minus 8
                  // reaches Long.MIN_VALUE exactly.
                  limitBeforeMul = limit / 10;
                  if (result < limitBeforeMul) {
                     break parse;
                  }
               }

               result = result * 10;
               // Checked before subtracting, so result - digit cannot pass limit.
               if (result < limit + digit) {
                  break parse;
               }

               result = result - digit;
            }

            // e.g. "12" accumulates -12 and is negated to 12, while "-12" keeps -12.
            parsed = negative ? result : -result;
         }

         if (parsed == null) {
            throw new IllegalStateException(("System property '" + name + "' has unrecognized value '" + str + "'").toString());
         }

         long value = parsed;
         if (min > value || value > max) {
            throw new IllegalStateException(("System property '" + name + "' should be in range " + min + ".." + max
                  + ", but is '" + value + "'").toString());
         }

         return value;
      } else {
         return defaultValue;
      }
   }

   /**
    * Mask bit 4 forces min to 1 and bit 8 lifts max to Integer.MAX_VALUE. With int bounds, the
    * checked result always fits the int cast.
    */
   public static int getIntProperty(String name, int defaultValue, int min, int max, int mask) {
      if ((mask & 4) != 0) {
         min = 1;
      }

      if ((mask & 8) != 0) {
         max = Integer.MAX_VALUE;
      }

      return (int)getLongProperty(name, (long)defaultValue, (long)min, (long)max);
   }

   /**
    * Integer.MAX_VALUE in a max means unbounded. Field sizes come from the max, or from the min
    * when the max is unbounded, and width plus height must fit in 31 bits.
    */
   public static final long packConstraints(int minWidth, int maxWidth, int minHeight, int maxHeight) {
      if (maxWidth < minWidth) {
         String message = "maxWidth(" + maxWidth + ") must be >= than minWidth(" + minWidth + ')';
         throw new IllegalArgumentException(message.toString());
      } else if (maxHeight < minHeight) {
         String message = "maxHeight(" + maxHeight + ") must be >= than minHeight(" + minHeight + ')';
         throw new IllegalArgumentException(message.toString());
      } else if (minWidth >= 0 && minHeight >= 0) {
         int targetMaxHeight = maxHeight == Integer.MAX_VALUE ? minHeight : maxHeight;
         int heightBits = constraintBits(targetMaxHeight);
         int targetMaxWidth = maxWidth == Integer.MAX_VALUE ? minWidth : maxWidth;
         int widthBits = constraintBits(targetMaxWidth);
         // e.g. maxWidth 100 and maxHeight 200 take 13 bits each, 26 in all, and fit. A width of
         // 70000 (18 bits) with a height of 20000 (15 bits) needs 33 and is rejected.
         if (heightBits + widthBits > 31) {
            throw new IllegalArgumentException("Can't represent a width of " + targetMaxWidth + " and height of " + targetMaxHeight + " in Constraints");
         } else {
            int bitMask2;
         label61:
            switch (widthBits) {
               case 13:
                  bitMask2 = 3;
                  break label61;
               case 14:
               case 17:
               default:
                  throw new IllegalStateException("Should only have the provided constants.");
               case 15:
                  bitMask2 = 2;
                  break label61;
               case 16:
                  bitMask2 = 0;
                  break label61;
               case 18:
                  bitMask2 = 1;
            }

            // Maxima are stored plus one so that 0 can mean unbounded, e.g. maxWidth 100 is stored
            // as 101.
            int encodedMaxWidth = maxWidth == Integer.MAX_VALUE ? 0 : maxWidth + 1;
            int encodedMaxHeight = maxHeight == Integer.MAX_VALUE ? 0 : maxHeight + 1;
            int vertRotation = BitShiftTable.HEIGHT_OFFSETS[bitMask2];
            // Low two bits hold the size class, then the widths, then the heights at the class's offset.
            return (long)encodedMaxWidth << 33 | ((long)bitMask2 | (long)minWidth << 2) | (long)minHeight << vertRotation | (long)encodedMaxHeight << vertRotation + 31;
         }
      } else {
         String message = "minWidth(" + minWidth + ") and minHeight(" + minHeight + ") must be >= 0";
         throw new IllegalArgumentException(message.toString());
      }
   }

   /**
    * Each threshold is one below the field's capacity, so the stored max + 1 still fits. For
    * example, 8190 fits 13 bits because 8191 is 2^13 - 1. A size of 262143 or more is rejected.
    */
   public static int constraintBits(int constraint) {
      int bits;
      if (constraint < 8191) {
         bits = 13;
      } else if (constraint < 32767) {
         bits = 15;
      } else if (constraint < 65535) {
         bits = 16;
      } else {
         if (constraint >= 262143) {
            throw new IllegalArgumentException("Can't represent a size of " + constraint + " in Constraints");
         }

         bits = 18;
      }

      return bits;
   }
}
