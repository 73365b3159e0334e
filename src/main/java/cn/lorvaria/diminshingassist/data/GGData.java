package cn.lorvaria.diminshingassist.data;

/**
 * Ad data held by GudegFragmentone; nothing reads it.
 */
public class GGData {
}
