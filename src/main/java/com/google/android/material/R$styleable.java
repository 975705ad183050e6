/*
 * Publishes each styleable's attribute resource IDs as a static int array, filled once by the
 * static initializer when the class loads. A widget passes one array to obtainStyledAttributes,
 * and the returned TypedArray holds values in that array's order, so an ID's position here is its
 * lookup index. Every array is sorted ascending, and many arrays repeat the same IDs.
 */
package com.google.android.material;

public abstract class R$styleable {
   public static final int[] BottomSheetBehavior_Layout;
   public static final int[] Carousel;
   public static final int[] Chip;
   public static final int[] ClockFaceView;
   public static final int[] ClockHandView;
   public static final int[] ExtendedFloatingActionButton_Behavior_Layout;
   public static final int[] FloatingActionButton_Behavior_Layout;
   public static final int[] ForegroundLinearLayout;
   public static final int[] MaterialButton;
   public static final int[] MaterialButtonToggleGroup;
   public static final int[] MaterialShape;
   public static final int[] MaterialTextAppearance;
   public static final int[] MaterialToolbar;
   public static final int[] RadialViewGroup;
   public static final int[] ScrollingViewBehavior_Layout;
   public static final int[] ShapeAppearance;
   public static final int[] SideSheetBehavior_Layout;
   public static final int[] SnackbarLayout;
   public static final int[] TextAppearance;
   public static final int[] TextInputEditText;
   public static final int[] TextInputLayout;
   public static final int[] ThemeEnforcement;

   static {
      // The one local is reassigned for each field, and every assignment allocates a new array, so
      // no two fields share an array object even where contents overlap; this array's first five
      // IDs also open SideSheetBehavior_Layout.
      int[] attrs = new int[]{16843039, 16843040, 16843840, 2130968664, 2130968691, 2130968692, 2130968693, 2130968694, 2130968695, 2130968697, 2130968698, 2130968699, 2130968700, 2130969111, 2130969300, 2130969301, 2130969302, 2130969439, 2130969441, 2130969442, 2130969446, 2130969537, 2130969545, 2130969549};
      BottomSheetBehavior_Layout = attrs;
      // A one-element array still works with obtainStyledAttributes; its only attribute is at
      // index 0.
      attrs = new int[]{2130968746};
      Carousel = attrs;
      attrs = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968755, 2130968756, 2130968760, 2130968761, 2130968764, 2130968765, 2130968766, 2130968768, 2130968769, 2130968770, 2130968771, 2130968772, 2130968773, 2130968774, 2130968779, 2130968780, 2130968781, 2130968783, 2130968792, 2130968793, 2130968794, 2130968795, 2130968796, 2130968797, 2130968798, 2130969006, 2130969124, 2130969140, 2130969144, 2130969513, 2130969537, 2130969545, 2130969555, 2130969725, 2130969735};
      Chip = attrs;
      attrs = new int[]{2130968788, 2130968791};
      ClockFaceView = attrs;
      // Index 1 here, 2130969331, is the sole ID of RadialViewGroup, so one attribute reads at
      // index 1 here and at index 0 there.
      attrs = new int[]{2130968789, 2130969331, 2130969536};
      ClockHandView = attrs;
      // FloatingActionButton_Behavior_Layout holds only this pair's first ID, 2130968689, at the
      // same index 0.
      attrs = new int[]{2130968689, 2130968690};
      ExtendedFloatingActionButton_Behavior_Layout = attrs;
      attrs = new int[]{2130968689};
      FloatingActionButton_Behavior_Layout = attrs;
      attrs = new int[]{16843017, 16843264, 2130969106};
      ForegroundLinearLayout = attrs;
      attrs = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968664, 2130968665, 2130968905, 2130968986, 2130969139, 2130969141, 2130969142, 2130969143, 2130969145, 2130969146, 2130969513, 2130969537, 2130969545, 2130969625, 2130969626, 2130969782};
      MaterialButton = attrs;
      attrs = new int[]{16842766, 2130968753, 2130969535, 2130969580};
      MaterialButtonToggleGroup = attrs;
      // 2130969537 and 2130969545 also appear in BottomSheetBehavior_Layout, Chip, MaterialButton,
      // SideSheetBehavior_Layout, SnackbarLayout and TextInputLayout at other indices, so each
      // lookup must use its own array's position.
      attrs = new int[]{2130969537, 2130969545};
      MaterialShape = attrs;
      attrs = new int[]{16843958, 16844159, 2130969277};
      MaterialTextAppearance = attrs;
      attrs = new int[]{2130969296, 2130969298, 2130969418, 2130969634, 2130969768};
      MaterialToolbar = attrs;
      attrs = new int[]{2130969331};
      RadialViewGroup = attrs;
      attrs = new int[]{2130968696};
      ScrollingViewBehavior_Layout = attrs;
      // IDs 2130968900 to 2130968910 run in sequence except 2130968905, which is in MaterialButton
      // instead.
      attrs = new int[]{2130968900, 2130968901, 2130968902, 2130968903, 2130968904, 2130968906, 2130968907, 2130968908, 2130968909, 2130968910};
      ShapeAppearance = attrs;
      attrs = new int[]{16843039, 16843040, 16843840, 2130968664, 2130968691, 2130968899, 2130969537, 2130969545};
      SideSheetBehavior_Layout = attrs;
      attrs = new int[]{16843039, 2130968611, 2130968633, 2130968661, 2130968664, 2130968665, 2130968986, 2130969351, 2130969537, 2130969545};
      SnackbarLayout = attrs;
      attrs = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969092, 2130969102, 2130969685, 2130969734};
      TextAppearance = attrs;
      attrs = new int[]{2130969729};
      TextInputEditText = attrs;
      // The largest array, 74 entries; since indices are positional, inserting or removing an ID
      // shifts the index of every attribute after it.
      attrs = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968709, 2130968710, 2130968711, 2130968712, 2130968713, 2130968714, 2130968715, 2130968716, 2130968717, 2130968718, 2130968719, 2130968911, 2130968912, 2130968913, 2130968914, 2130968915, 2130968916, 2130968920, 2130968921, 2130968996, 2130968997, 2130968998, 2130968999, 2130969000, 2130969001, 2130969002, 2130969003, 2130969009, 2130969010, 2130969011, 2130969012, 2130969013, 2130969014, 2130969016, 2130969017, 2130969021, 2130969119, 2130969120, 2130969121, 2130969122, 2130969130, 2130969131, 2130969132, 2130969133, 2130969450, 2130969451, 2130969452, 2130969453, 2130969454, 2130969465, 2130969466, 2130969467, 2130969482, 2130969483, 2130969484, 2130969537, 2130969545, 2130969605, 2130969606, 2130969607, 2130969608, 2130969609, 2130969610, 2130969611, 2130969640, 2130969641, 2130969642};
      TextInputLayout = attrs;
      // Its first ID, 16842804, is also Chip's first entry.
      attrs = new int[]{16842804, 2130969004, 2130969005};
      ThemeEnforcement = attrs;
   }
}
