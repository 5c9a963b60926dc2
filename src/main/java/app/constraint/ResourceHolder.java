package app.constraint;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Selection;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.emoji2.text.EmojiSpan;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManagerViewModel;
import androidx.fragment.app.FragmentStateManager;

import app.camera.UiActionTask;
import app.camera.service.TestMenuItem;
import app.exif.ByteBufferReader;
import callback.Callback;
import dalbevio.FontResources;
import dalbevio.FontResult;
import dalbevio.FontXmlParser;
import compat.DrawableManager;
import compat.ResultCallback;
import graphics.PaintGlyphs;
import graphics.PaintSupport;
import graphics.TypefaceLoader;
import layout.WidgetContainer;
import layout.WidgetGroup;
import measure.Measurer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The three Object fields hold different types depending on how the holder was built or filled,
 * and each method casts them to the type it expects. Calling a method meant for another use throws
 * ClassCastException.
 */
public final class ResourceHolder implements Callback {
   public Object primary;
   public Object extra;
   public Object auxiliary;
   public static ResourceHolder sInstance;

   public ResourceHolder() {
   }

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

   public static ResourceHolder obtain(final Context context, final AttributeSet set, final int[] attrs, final int defStyleAttr, final int defStyleRes) {
      return new ResourceHolder(context, context.obtainStyledAttributes(set, attrs, defStyleAttr, defStyleRes));
   }

   /**
    * Only the first two parts split on underscores count. For "a_b", an empty current or a current
    * of "a" gives "b" for type 101 and "a" otherwise; any other current swaps this, giving "a" for
    * type 101 and "b" otherwise.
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
    * Returns false only for a null view; otherwise it returns true whatever result was, so the
    * return value does not carry result.
    */
   public static boolean setUpperOnOffText(final TextView view, boolean result) {
      if (view == null) {
         Log.e("GARLEVEL/PreUpperOnOffView", "setResultOnView input view is null");
         result = false;
      } else {
         if (result) {
            view.setTextColor(Color.BLUE);
            view.setText(2131624070);
         } else {
            view.setTextColor(Color.RED);
            view.setText(2131624009);
         }

         result = true;
      }

      return result;
   }

   public void addFragment(Fragment fragment) {
      // Duplicates throw IllegalStateException. The check runs outside the lock, while the add
      // runs inside it.
      if (((ArrayList)this.primary).contains(fragment)) {
         StringBuilder message = new StringBuilder();
         message.append("Fragment already added: ");
         message.append(fragment);
         throw new IllegalStateException(message.toString());
      } else {
         synchronized(((ArrayList)this.primary)) {
            ((ArrayList)this.primary).add(fragment);
         }

         // This is set only after the fragment is in the list.
         fragment.l = true;
      }
   }

   public Fragment findActiveFragment(String who) {
      // Returns null both for an unknown who and for a key cleared by removeActiveFragment.
      FragmentStateManager state = (FragmentStateManager)((HashMap)this.extra).get(who);
      if (state != null) {
         return state.c;
      }

      return null;
   }

   public Fragment findFragmentByWho(String who) {
      for (FragmentStateManager state : (Collection<FragmentStateManager>)((HashMap)this.extra).values()) {
         if (state != null) {
            Fragment fragment = state.c;
            // When who differs, the search recurses; null entries are skipped and the first
            // non-null result wins.
            if (!who.equals(fragment.f)) {
               fragment = fragment.u.c_2.findFragmentByWho(who);
            }

            if (fragment != null) {
               return fragment;
            }
         }
      }

      return null;
   }

   public void addActiveFragment(FragmentStateManager state) {
      Fragment fragment = state.c;
      // Only an absent or null entry is filled; an existing state under the same key is kept.
      if (((HashMap)this.extra).get(fragment.f) == null) {
         ((HashMap)this.extra).put(fragment.f, state);
         if (Log.isLoggable("FragmentManager", 2)) {
            StringBuilder message = new StringBuilder();
            message.append("Added fragment to active set ");
            message.append(fragment);
            Log.v("FragmentManager", message.toString());
         }

      }
   }

   public boolean applyMeasureConstraints(int strategy, WidgetContainer widget, Measurer measurer) {
      int[] behaviors = widget.dimensionBehaviors;
      E2pPairs measure = (E2pPairs)this.extra;
      measure.horizontalBehavior = behaviors[0];
      measure.verticalBehavior = behaviors[1];
      measure.horizontalDimension = widget.getWidth();
      measure.verticalDimension = widget.getHeight();
      measure.needsSolverPass = false;
      measure.strategy = strategy;
      boolean horizontalMatch;
      if (measure.horizontalBehavior == 3) {
         horizontalMatch = true;
      } else {
         horizontalMatch = false;
      }

      boolean verticalMatch;
      if (measure.verticalBehavior == 3) {
         verticalMatch = true;
      } else {
         verticalMatch = false;
      }

      boolean hasBaseline = true;
      boolean horizontalUseRatio;
      if (horizontalMatch && widget.dimensionRatio > 0.0F) {
         horizontalUseRatio = true;
      } else {
         horizontalUseRatio = false;
      }

      boolean verticalUseRatio;
      if (verticalMatch && widget.dimensionRatio > 0.0F) {
         verticalUseRatio = true;
      } else {
         verticalUseRatio = false;
      }

      // With a positive dimension ratio and match mode 4, a match dimension (behavior 3) is
      // measured as behavior 1 instead.
      if (horizontalUseRatio && widget.matchModes[0] == 4) {
         measure.horizontalBehavior = 1;
      }

      if (verticalUseRatio && widget.matchModes[1] == 4) {
         measure.verticalBehavior = 1;
      }

      measurer.measure(widget, measure);
      widget.setWidth(measure.measuredWidth);
      widget.setHeight(measure.measuredHeight);
      widget.hasBaseline = measure.hasBaseline;
      widget.baselineDistance = measure.baseline;
      // The final hasBaseline is true exactly when the measured baseline is positive, whatever
      // measure.hasBaseline said.
      if (widget.baselineDistance <= 0) {
         hasBaseline = false;
      }

      widget.hasBaseline = hasBaseline;
      // strategy is reset after measuring; the return value reports whether measure asked for a
      // solver pass.
      measure.strategy = 0;
      return measure.needsSolverPass;
   }

   public ArrayList getActiveFragmentStates() {
      ArrayList states = new ArrayList();

      for (FragmentStateManager state : (Collection<FragmentStateManager>)((HashMap)this.extra).values()) {
         if (state != null) {
            states.add(state);
         }
      }

      return states;
   }

   public ArrayList getActiveFragments() {
      ArrayList fragments = new ArrayList();

      for (FragmentStateManager state : (Collection<FragmentStateManager>)((HashMap)this.extra).values()) {
         if (state != null) {
            // Null entries stay as null elements, so the list is as long as the map.
            fragments.add(state.c);
         } else {
            fragments.add(null);
         }
      }

      return fragments;
   }

   public List getActiveFragmentsCopy() {
      // An empty list yields the immutable Collections.emptyList(). Otherwise a copy is taken
      // under the lock, so later changes don't reach it.
      if (((ArrayList)this.primary).isEmpty()) {
         return Collections.emptyList();
      } else {
         synchronized(((ArrayList)this.primary)) {
            return new ArrayList((ArrayList)this.primary);
         }
      }
   }

   public ColorStateList getColorStateListAttr(int index) {
      TypedArray attributes = (TypedArray)this.extra;
      if (attributes.hasValue(index)) {
         int resourceId = attributes.getResourceId(index, 0);
         if (resourceId != 0) {
            // The lookup by resource id wins only when it gives a non-null list; otherwise the
            // TypedArray value is used.
            ColorStateList list = android.support.v4.media.session.a_2.u((Context)this.primary, resourceId);
            if (list != null) {
               return list;
            }
         }
      }

      return attributes.getColorStateList(index);
   }

   public Drawable getDrawableAttr(int index) {
      TypedArray attributes = (TypedArray)this.extra;
      if (attributes.hasValue(index)) {
         int resourceId = attributes.getResourceId(index, 0);
         if (resourceId != 0) {
            // Unlike getColorStateListAttr, a null from the lookup by id is returned without
            // falling back.
            Drawable drawable = android.support.v4.media.session.a_2.w((Context)this.primary, resourceId);
            return drawable;
         }
      }

      return attributes.getDrawable(index);
   }

   public Drawable getDrawableAttrCompat(int index) {
      // Returns null when there is no resource id; there is no TypedArray fallback.
      if (((TypedArray)this.extra).hasValue(index)) {
         int resourceId = ((TypedArray)this.extra).getResourceId(index, 0);
         if (resourceId != 0) {
            DrawableManager manager = DrawableManager.get();
            Context context = (Context)this.primary;
            Drawable drawable;
            // The lookup runs while holding the manager's lock.
            synchronized (manager) {
               drawable = manager.resourceManager.getDrawable(context, resourceId, true);
            }
            return drawable;
         }
      }

      return null;
   }

   public String getFileName() {
      StringBuilder message = new StringBuilder();
      message.append("getFileNameToSave ");
      message.append((String)this.extra);
      Log.i("GARLEVEL/FileNameHolder", message.toString());
      return (String)this.extra;
   }

   public Typeface loadFont(int index, int style, final ResultCallback callback) {
      int resourceId = ((TypedArray)this.extra).getResourceId(index, 0);
      Typeface typeface = null;
      // Resource id 0 returns null without notifying the callback.
      if (resourceId == 0) {
         return null;
      }

      // One TypedValue is created lazily and reused across calls.
      if (this.auxiliary == null) {
         this.auxiliary = new TypedValue();
      }

      TypedValue value = (TypedValue)this.auxiliary;
      ThreadLocal tempValue = FontResources.tempValue;
      Context context = (Context)this.primary;
      // A restricted context also returns null without notifying the callback.
      if (!context.isRestricted()) {
         Resources resources = context.getResources();
         resources.getValue(resourceId, value, true);
         CharSequence string = value.string;
         // A value without a string is not a font file and throws Resources.NotFoundException.
         if (string == null) {
            StringBuilder message = new StringBuilder();
            message.append("Resource \"");
            message.append(resources.getResourceName(resourceId));
            message.append("\" (");
            message.append(Integer.toHexString(resourceId));
            message.append(") is not a Font: ");
            message.append(value);
            throw new Resources.NotFoundException(message.toString());
         }

         String file = string.toString();
         // Only paths under res/ are loaded; anything else reports failure and returns null.
         if (!file.startsWith("res/")) {
            callback.onFailed();
         } else {
            int assetCookie = value.assetCookie;
            Typeface cached = (Typeface)TypefaceLoader.typefaceCache.get(TypefaceLoader.getCacheKey(resources, resourceId, file, assetCookie, style));
            // A cache hit is returned now and also delivered to the callback later on the main
            // thread.
            if (cached != null) {
               (new Handler(Looper.getMainLooper())).post(new UiActionTask(callback, 1, cached));
               typeface = cached;
            } else {
               try {
                  if (file.toLowerCase().endsWith(".xml")) {
                     FontResult family = FontXmlParser.parse(resources.getXml(resourceId), resources);
                     // A missing font-family tag reports failure and returns null.
                     if (family == null) {
                        Log.e("ResourcesCompat", "Failed to find font-family tag");
                        callback.onFailed();
                        return typeface;
                     }

                     return TypefaceLoader.createFromFontRequest(context, family, resources, resourceId, file, value.assetCookie, style, callback);
                  }

                  Typeface created = TypefaceLoader.createFromResources(resources, resourceId, file, value.assetCookie, style);
                  if (created != null) {
                     (new Handler(Looper.getMainLooper())).post(new UiActionTask(callback, 1, created));
                  } else {
                     callback.onFailed();
                  }

                  return created;
               } catch (XmlPullParserException e) {
                  Log.e("ResourcesCompat", "Failed to parse xml resource " + file, e);
               } catch (IOException e) {
                  Log.e("ResourcesCompat", "Failed to read xml resource " + file, e);
               }

               // Parse and read errors are logged, then reported once through onFailed, and null
               // is returned.
               callback.onFailed();
            }
         }
      }

      return typeface;
   }

   public boolean matchesTags(String item, String... tags) {
      if (!item.equals(this.primary)) {
         return false;
      } else {
         int i = 0;

         while(true) {
            // Only as many tags as were stored are compared. tags must be at least that long or
            // this throws ArrayIndexOutOfBoundsException, and extra tags are ignored; e.g. stored
            // {"x"} matches ("x", "y").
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

   // metadata.c: 0 = not yet checked, 1 = no glyph, 2 = glyph available
   public boolean isEmojiSupported(CharSequence text, int start, int end, androidx.emoji2.text.n_2 metadata) {
      // The glyph check runs once per metadata, and its result is cached in metadata.c.
      if (metadata.c == 0) {
         androidx.emoji2.text.f_2 holder = (androidx.emoji2.text.f_2)this.auxiliary;
         ByteBufferReader reader = metadata.c();

         int offset = reader.readShort(8);
         if (offset != 0) {
            reader.buffer.getShort(offset + reader.size);
         }

         androidx.emoji2.text.c compat = (androidx.emoji2.text.c)holder;
         ThreadLocal builderHolder = androidx.emoji2.text.c.b;

         // The thread-local builder is reused, so it is cleared before the chars in [start, end)
         // are copied.
         if (builderHolder.get() == null) {
            builderHolder.set(new StringBuilder());
         }
         StringBuilder builder = (StringBuilder)builderHolder.get();
         builder.setLength(0);

         for(int index = start; index < end; ++index) {
            builder.append(text.charAt(index));
         }
         TextPaint paint = compat.a;
         String glyphs = builder.toString();
         int paintSupport = PaintSupport.value;
         metadata.c = PaintGlyphs.hasGlyph(paint, glyphs) ? 2 : 1;
      }

      if (metadata.c == 2) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * The TypedArray must not be read after this, so the attribute getters on this holder would
    * fail.
    */
   public void recycleAttributes() {
      ((TypedArray)this.extra).recycle();
   }

   public void layoutWidget(WidgetGroup group, int pass, int width, int height) {
      int minWidth = group.minWidth;
      int minHeight = group.minHeight;
      // Minimums are cleared while width and height are set, then restored with negatives stored
      // as 0; e.g. -5 becomes 0.
      group.minWidth = 0;
      group.minHeight = 0;
      group.setWidth(width);
      group.setHeight(height);
      if (minWidth < 0) {
         group.minWidth = 0;
      } else {
         group.minWidth = minWidth;
      }

      if (minHeight < 0) {
         group.minHeight = 0;
      } else {
         group.minHeight = minHeight;
      }

      ((WidgetGroup)this.auxiliary).pass = pass;
      ((WidgetGroup)this.auxiliary).layout();
   }

   public void collectWrapContent(WidgetGroup group) {
      ((ArrayList)this.primary).clear();
      int count = group.children.size();

      for(int i = 0; i < count; ++i) {
         WidgetContainer widget = (WidgetContainer)group.children.get(i);
         int[] behaviors = widget.dimensionBehaviors;
         if (behaviors[0] == 3 || behaviors[1] == 3) {
            ((ArrayList)this.primary).add(widget);
         }
      }

      // The graph is flagged for rebuild on every call, even when nothing was collected.
      group.dependencyGraph.needsRebuild = true;
   }

   @Override
   public void clearAnimationAndRemove() {
      // The animation is cleared before the parent ends the view transition, and auxiliary is
      // notified last.
      View view = (View)this.primary;
      view.clearAnimation();
      ((ViewGroup)this.extra).endViewTransition(view);
      ((androidx.fragment.app.e_2)this.auxiliary).d();
   }

   public void removeActiveFragment(FragmentStateManager state) {
      Fragment fragment = state.c;
      if (fragment.B) {
         ((FragmentManagerViewModel)this.auxiliary).b(fragment);
      }

      // The entry is set to null, not removed, so the key stays in the map. addActiveFragment may
      // fill it again, getActiveFragments yields null for it, and getActiveFragmentStates skips
      // it. The log line is written only when the entry was non-null before.
      if ((FragmentStateManager)((HashMap)this.extra).put(fragment.f, (Object)null) != null && Log.isLoggable("FragmentManager", 2)) {
         StringBuilder message = new StringBuilder();
         message.append("Removed fragment from active set ");
         message.append(fragment);
         Log.v("FragmentManager", message.toString());
      }

   }

   /**
    * Deletes a whole EmojiSpan in one key press. Only plain keys with a collapsed cursor qualify;
    * a range or a missing selection returns false.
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
                     // Matches when the cursor is at the span start for forward delete, at its end
                     // for backward delete, or strictly inside. E.g. span 3..5 with the cursor at
                     // 5 and forward false deletes 3..5.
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
