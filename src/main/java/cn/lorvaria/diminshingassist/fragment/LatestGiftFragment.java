package cn.lorvaria.diminshingassist.fragment;

/**
 * The second gift tab: the gift list of RecGiftFragment for its own typeid.
 */
public class LatestGiftFragment extends RecGiftFragment {
}
