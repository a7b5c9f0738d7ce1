package com.netease.buff.market.view.goodsList
