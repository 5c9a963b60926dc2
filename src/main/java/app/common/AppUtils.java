/*
 * Static helpers for reflection and for an NV history file. The reflection helpers inspect generic
 * Types, load classes, find methods and invoke them. They log failures instead of throwing, and
 * return null or an empty string, so callers must check results. readFileText is shared by both
 * file helpers. isNvIndexAvailable scans the mount table with it, and recordNvHistory reads the
 * history file through it before trimming and appending. logNv and logStackTrace give the file
 * helpers one log tag and format.
 */
package app.common;

import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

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
    * Reports whether a Type still has unresolved type variables, recursing through its structure.
    * A non-generic top-level class ends the recursion, because its declaring class is null.
    */
   public static boolean containsTypeVariable(Type type) {
      if (type == null) {
         return false;
      } else if (type instanceof TypeVariable) {
         return true;
      } else if (type instanceof Class) {
         TypeVariable[] typeParameters = ((Class)type).getTypeParameters();
         // A raw generic class such as List.class counts, because it declares type parameters even
         // though none are supplied.
         if (typeParameters.length != 0) {
            return true;
         } else {
            // A non-generic nested class takes the answer of its enclosing class, so an inner
            // class of a generic class gives true.
            return containsTypeVariable(((Class)type).getDeclaringClass());
         }
      } else if (type instanceof ParameterizedType) {
         // Only the arguments are inspected, not the owner type: Map<String, T> gives true,
         // Map<String, Integer> gives false.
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
         // Lower bounds are checked before upper bounds, so both ? super T and ? extends T give
         // true.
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
    * Any failure, such as a missing class or an error in its static initializer, is logged and
    * turned into null.
    */
   public static Class<?> classForName(String className) {
      try {
         return Class.forName(className);
      } catch (Throwable e) {
         Log.e("GARLEVEL/ReflectionUtil", "getClass: (" + className + ") " + e);
         return null;
      }
   }

   /**
    * Reduces a Type to the Class it erases to. A null type raises NullPointerException. A type
    * variable raises AssertionError, also when it is reached through a wildcard bound or an array
    * component.
    */
   public static final Class<?> getRawType(Type type) {
      if (type == null) {
         throw new NullPointerException("type must not be null");
      } else if (type instanceof Class) {
         return (Class<?>)type;
      } else if (type instanceof ParameterizedType) {
         return (Class<?>)((ParameterizedType)type).getRawType();
      } else if (type instanceof GenericArrayType) {
         Type componentType = ((GenericArrayType)type).getGenericComponentType();
         // A zero-length array of the raw component yields the array class, so List<String>[]
         // becomes List[].class.
         return Array.newInstance(getRawType(componentType), 0).getClass();
      } else if (type instanceof WildcardType) {
         // The first upper bound is used, so ? extends Number gives Number and an unbounded ?
         // gives Object.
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
    * The Class form of getRawType for the vendor key tables: a class is its own raw type, so
    * int.class stays int.class and the key gets the primitive type its value is read as.
    */
   @SuppressWarnings("unchecked")
   public static <T> Class<T> getRawType2(Class<T> type) {
      return (Class<T>)getRawType(type);
   }

   /**
    * For a Class argument this returns that same class unchanged.
    */
   public static <T> Class<T> keyType(Class<T> type) {
      return getRawType2(type);
   }

   /**
    * Finds only methods declared on cls itself, not inherited ones. Any failure, a null cls
    * included, is logged and gives null.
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
    * Logs the receiver class, the method name and the arguments, then invokes the method and
    * discards its return value. An exception thrown by the target is logged, not rethrown.
    */
   public static void invokeLogged(Method method, Object instance, Object... args) {
      try {
         StringBuilder message = new StringBuilder("invoke: ")
               .append(instance != null ? instance.getClass() + ":" : "").append(method.getName());
         String argList = "(";

         // Null arguments are left out of the log text but still passed to invoke. For args "a",
         // null, 3 the text is (class java.lang.String=a, class java.lang.Integer=3).
         for (Object arg : args) {
            if (arg != null) {
               argList = argList + arg.getClass() + "=" + arg + ", ";
            }
         }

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
    * Returns the nested listener interface name only when the window-manager class loads and
    * declares it. In every other case it returns an empty string.
    */
   public static String getFoldStateListenerName() {
      Class<?> windowManagerClass = classForName("com.samsung.android.view.SemWindowManager");
      Class<?>[] declaredClasses = windowManagerClass == null ? null : windowManagerClass.getDeclaredClasses();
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
    * Returns true only when the index is in 1..500 inclusive and the mount table holds the
    * /sec_efs /efs entry. Both checks always run, so each one that fails is logged.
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
         // A missing or unreadable /proc/mounts reads as empty text and makes this check false.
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
    * tag and func must be non-null, since equals is called on them. An empty tag, func or msg, or
    * a null msg, becomes one space, giving [tag$func](thread id) msg.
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

   /**
    * Logs the exception, then each stack frame, as separate warning lines.
    */
   public static void logStackTrace(Exception e) {
      StackTraceElement[] item = e.getStackTrace();
      Log.w("jomission_avoidance", "WARNNING: " + e);

      for (StackTraceElement element : item) {
         Log.w("jomission_avoidance", "WARNNING:     " + element);
      }

   }

   public static void walkParentsForHint(InputConnection connection, EditorInfo info, View view) {
      // Walks up the view parents while the editor has no hint of its own.
      if (connection != null && info.hintText == null) {
         for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
         }
      }
   }

   /**
    * Returns the file's lines joined by newlines. The name Unknown, in any letter case, returns an
    * empty string at once. A file that cannot be opened is logged and also gives an empty string.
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

               // Each line is prefixed with a newline and the text is trimmed at end of file, so
               // lines a and b give a\nb. The trim also strips leading and trailing blanks.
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

   /**
    * Appends one timestamped record per call. When the file already has 100 or more lines, it
    * first rewrites the file without its oldest line.
    */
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
         // readFileText has already trimmed the trailing newline, so split yields only the stored
         // lines.
         ArrayList<String> historyLines = new ArrayList<>(Arrays.asList(currentHistory.split("\n")));
         // Only one line is dropped per call: 100 stored lines are rewritten as 99, and the append
         // brings the file back to 100.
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

               try {
                  // Opening without append truncates the file, so the kept lines replace its old
                  // contents.
                  writer = new FileOutputStream("/efs/FactoryApp/jhist_nv");
                  writer.write(data);
                  writer.flush();
                  // sync pushes the bytes to the storage device before close.
                  writer.getFD().sync();
                  written = true;
               } catch (Exception e) {
                  logStackTrace(e);
               } finally {
                  if (writer != null) {
                     try {
                        writer.close();
                        // res is true only when write, sync and close all succeeded.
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

      byte[] data = NV_HISTORY_TO_BE_SAVE.getBytes();
      FileOutputStream fos = null;
      boolean appended = false;
      boolean result = false;

      try {
         // Append mode adds the record after any existing lines and creates the file if it does
         // not exist.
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
}
