package com.quarolix.base.bean.home

/**
 * One notice of the carousel under the conversation list; nothing reads its fields yet.
 */
class Affiche
