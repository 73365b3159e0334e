package cn.lorvaria.diminshingassist.webinterface;

/**
 * Callback type named by DataGeterAsy; nothing calls either.
 */
public interface GetDataBackcall {
}
