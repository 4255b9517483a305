package com.quarolix.base.mv.base

/**
 * <html lang="zh">
 *     <head>
 *          <meta charset="unicode"/>
 *     </head>
 *     <body>
 *         <p>
 *         Fragment中返回键处理接口
 *         </p>
 *      </body>
 * </html>
 *
 */
interface BackHandleInterface {

    /*
     * 设置当前显示的的Fragment
     * */
    fun onSelectedFragment(backHandleFragment: BaseFragment)

}
