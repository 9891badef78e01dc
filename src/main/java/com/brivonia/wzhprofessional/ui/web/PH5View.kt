/*
 * The H5 page's view contract: H5Callback, with nothing added.
 */
package com.brivonia.wzhprofessional.ui.web

import com.melrenia.des.common.web.H5Callback

interface PH5View : H5Callback
