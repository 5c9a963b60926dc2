/*
 * Holds three untyped slots whose meaning depends on which constructor or factory filled them. A
 * menu item, a name and tags support tag matching; a Context and TypedArray support
 * styled-attribute lookup; an ArrayList in primary supports a locked copy; a String in extra
 * serves as a file name. Each method casts its slots, so calling a method that does not match how
 * the instance was built throws ClassCastException. The static helpers (name splitting, pass/fail
 * text and emoji-span deletion) use no instance state.
 */
package app.constraint;

import com.sec.android.app.camera.R;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.emoji2.text.EmojiSpan;

import app.camera.service.TestMenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ResourceHolder {
   public Object primary;
   public Object extra;
   public Object auxiliary;
   public static ResourceHolder sInstance;

   public ResourceHolder() {
   }

   /**
    * The tags are copied element by element into a new array, so later writes to the caller's
    * varargs array do not change the stored tags.
    */
   public ResourceHolder(final TestMenuItem tag, final String item, final String... tags) {
      this.extra = tag;
      this.primary = item;
      this.auxiliary = new String[tags.length];

      for (int i = 0; i < tags.length; ++i) {
         ((String[])this.auxiliary)[i] = tags[i];
      }

   }

   public ResourceHolder(final Context desc, final TypedArray accessor) {
      this.primary = desc;
      this.extra = accessor;
   }

   /**
    * The returned holder owns the TypedArray; call recycleAttributes once all attribute reads are
    * done.
    */
   public static ResourceHolder obtain(final Context context, final AttributeSet set, final int[] attrs, final int defStyleAttr, final int defStyleRes) {
      return new ResourceHolder(context, context.obtainStyledAttributes(set, attrs, defStyleAttr, defStyleRes));
   }

   /**
    * Only the first two underscore-separated parts are considered. For "a_b" with type 101: an
    * empty current gives "b", current "a" gives "b", and current "c" gives "a". Other types give
    * the opposite part. A name with no underscore is returned whole.
    */
   public static String pickNamePart(String name, int type, String current) {
      String[] parts = name.split("_");
      if (parts.length == 1) {
         return parts[0];
      } else {
         if (TextUtils.isEmpty(current)) {
            if (type == 101) {
               return parts[1];
            }

            return parts[0];
         }

         if (!current.equals(parts[0])) {
            if (type == 101) {
               return parts[0];
            }

            return parts[1];
         }

         if (type == 101) {
            return parts[1];
         }

         return parts[0];
      }
   }

   /**
    * The incoming result is the pass/fail flag to display; the returned value says instead whether
    * a view was updated: false for null, true otherwise.
    */
   public static boolean setUpperOnOffText(final TextView view, boolean result) {
      if (view == null) {
         Log.e("GARLEVEL/PreUpperOnOffView", "setResultOnView input view is null");
         result = false;
      } else {
         if (result) {
            view.setTextColor(Color.BLUE);
            view.setText(R.string.global_pass);
         } else {
            view.setTextColor(Color.RED);
            view.setText(R.string.global_fail);
         }

         result = true;
      }

      return result;
   }

   /**
    * isEmpty is checked without the lock. The copy is then made while holding the list's monitor,
    * so writers that lock the same list cannot change it mid-copy.
    */
   public List getActiveFragmentsCopy() {
      if (((ArrayList)this.primary).isEmpty()) {
         return Collections.emptyList();
      } else {
         synchronized(((ArrayList)this.primary)) {
            return new ArrayList((ArrayList)this.primary);
         }
      }
   }

   /**
    * A resource id is resolved through the helper first. The TypedArray's own value is used when
    * there is no id or the helper returns null.
    */
   public ColorStateList getColorStateListAttr(int index) {
      TypedArray attributes = (TypedArray)this.extra;
      if (attributes.hasValue(index)) {
         int resourceId = attributes.getResourceId(index, 0);
         if (resourceId != 0) {
            ColorStateList list = android.support.v4.media.session.CameraTestUtils.getColorStateList((Context)this.primary, resourceId);
            if (list != null) {
               return list;
            }
         }
      }

      return attributes.getColorStateList(index);
   }

   /**
    * Unlike the color lookup, a nonzero resource id returns the helper's result even when it is
    * null.
    */
   public Drawable getDrawableAttr(int index) {
      TypedArray attributes = (TypedArray)this.extra;
      if (attributes.hasValue(index)) {
         int resourceId = attributes.getResourceId(index, 0);
         if (resourceId != 0) {
            Drawable drawable = android.support.v4.media.session.CameraTestUtils.getDrawable((Context)this.primary, resourceId);
            return drawable;
         }
      }

      return attributes.getDrawable(index);
   }

   public String getFileName() {
      StringBuilder message = new StringBuilder();
      message.append("getFileNameToSave ");
      message.append((String)this.extra);
      Log.i("GARLEVEL/FileNameHolder", message.toString());
      return (String)this.extra;
   }

   /**
    * Tags are compared pairwise up to the stored count, so extra arguments are ignored: stored
    * {"x"} matches ("i", "x", "y"). Passing fewer tags than stored throws
    * ArrayIndexOutOfBoundsException.
    */
   public boolean matchesTags(String item, String... tags) {
      if (!item.equals(this.primary)) {
         return false;
      } else {
         int i = 0;

         while(true) {
            if (i >= ((String[])this.auxiliary).length) {
               return true;
            }

            if (!((String[])this.auxiliary)[i].equals(tags[i])) {
               break;
            }

            ++i;
         }

         return false;
      }
   }

   /**
    * The TypedArray must not be read after this call.
    */
   public void recycleAttributes() {
      ((TypedArray)this.extra).recycle();
   }

   /**
    * Works only with no modifier keys and a collapsed cursor; selection positions are -1 when
    * there is none. An emoji span is deleted whole when forward deletion starts at its start,
    * backward deletion starts at its end, or the cursor lies strictly inside it. Returns true only
    * when something was deleted.
    */
   public static boolean deleteEmojiSpan(Editable editable, KeyEvent event, boolean forward) {
      if (!KeyEvent.metaStateHasNoModifiers(event.getMetaState())) {
         return false;
      } else {
         int selectionStart = Selection.getSelectionStart(editable);
         int selectionEnd = Selection.getSelectionEnd(editable);
         if (selectionStart != -1 && selectionEnd != -1) {
            if (selectionStart != selectionEnd) {
               return false;
            } else {
               EmojiSpan[] spans = (EmojiSpan[])editable.getSpans(selectionStart, selectionEnd, EmojiSpan.class);
               if (spans != null && spans.length > 0) {
                  for (EmojiSpan span : spans) {
                     int spanStart = editable.getSpanStart(span);
                     int spanEnd = editable.getSpanEnd(span);
                     if (forward && spanStart == selectionStart || !forward && spanEnd == selectionStart || selectionStart > spanStart && selectionStart < spanEnd) {
                        editable.delete(spanStart, spanEnd);
                        return true;
                     }
                  }
               }
            }
         }

         return false;
      }
   }
}
