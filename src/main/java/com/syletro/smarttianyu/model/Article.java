package com.syletro.smarttianyu.model;

/** A study article: the same fields as a news item. */
public class Article extends News {
}
