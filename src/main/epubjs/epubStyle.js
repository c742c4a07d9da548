/*
 * EPUB 阅读页的排版脚本（依赖 zepto）：按列分页的页宽/页高、字号行距段距字体颜色、
 * 章节文字、搜索高亮与定位、图片注释与放大、iframe 与固定排版。
 * 由 EPubXDrawView / Compute 通过 loadUrl/evaluateJavascript("javascript:...") 调用，
 * 结果经 window.imagelistner（EPubXDrawView.JavascriptInterface / Compute.JavascriptInterface）回报。
 */
var EPUBX_TEXT = 'abbr,address,strong,b,em,i,bdi,bdo,blockquote,cite,code,del,ins,s,dfn,kbd,mark,small,meter,pre,progress,q,time,var,p,div,span,table';
var EPUBX_HX = 'h1,h2,h3,h4,h5,h6';

function epubxContent() {
    return $('#epubx_content').length ? $('#epubx_content') : $(document.body);
}

// 正文元素（不含标题和标了 noModify 的）
function epubxTextElements() {
    return epubxContent().find(EPUBX_TEXT).not('.noModify');
}

function epubxHxElements() {
    return epubxContent().find(EPUBX_HX).not('.noModify');
}

function epubxPx(value) {
    return parseFloat(value) + 'px';
}

// 标签（"#find3"、"#epubx_note_0"、目录锚点 "#sec1"）指向的元素
function epubxAltElement(tag) {
    var id = String(tag || '').replace(/^#/, '');
    return id ? document.getElementById(id) : null;
}

// 固定排版的内容尺寸：取 viewport 中写明的宽高，否则取文档尺寸
function epubxRenditionZoom(scale) {
    var w = 0, h = 0;
    $('meta[name=viewport]').each(function () {
        var content = this.getAttribute('content') || '';
        var mw = /width\s*=\s*(\d+)/.exec(content), mh = /height\s*=\s*(\d+)/.exec(content);
        if (mw) w = parseInt(mw[1], 10);
        if (mh) h = parseInt(mh[1], 10);
    });
    if (!w) w = document.body.scrollWidth;
    if (!h) h = document.body.scrollHeight;
    if (!w || !h) return parseFloat(scale);
    return parseFloat(scale) * Math.min(window.innerWidth / w, window.innerHeight / h);
}

//------  分页  ------//

// 固定排版：按屏幕缩放整页（竖屏 1，横屏 0.8）并水平居中
function adjustRenditionLayout(scale) {
    var zoom = epubxRenditionZoom(scale);
    var body = document.body;
    body.style.webkitTransformOrigin = '0 0';
    body.style.transformOrigin = '0 0';
    body.style.webkitTransform = 'scale(' + zoom + ')';
    body.style.transform = 'scale(' + zoom + ')';
    body.style.marginLeft = Math.max(0, (window.innerWidth - body.scrollWidth * zoom) / 2) + 'px';
}

// 按列分页后内容的总宽度（像素，整数），页数 = 总宽度 / 页宽
function getPageWidth() {
    return Math.ceil(Math.max(document.documentElement.scrollWidth, document.body.scrollWidth));
}

// 竖排（上下滚动）的内容总高度（像素，整数）：先取消按列分页
function getPageHeight() {
    var html = document.documentElement;
    html.style.webkitColumnWidth = 'auto';
    html.style.columnWidth = 'auto';
    html.style.height = 'auto';
    return Math.ceil(Math.max(html.scrollHeight, document.body.scrollHeight));
}

// 标签所在的水平位置：落在第 ceil(值 / 页宽) 页
function gotoPageByAltH(tag) {
    var el = epubxAltElement(tag);
    if (!el) return 0;
    return Math.floor(el.getBoundingClientRect().left + window.pageXOffset) + 1;
}

// 标签所在的竖直位置：落在第 ceil(值 / 页高) 页
function gotoPageByAltV(tag) {
    var el = epubxAltElement(tag);
    if (!el) return 0;
    return Math.floor(el.getBoundingClientRect().top + window.pageYOffset) + 1;
}

//------  字体与段落  ------//

function setFontSize(size) {
    epubxTextElements().css('font-size', epubxPx(size));
}

function setFontLineHeight(height) {
    epubxTextElements().css('line-height', epubxPx(height));
}

function setParagraphHeight(height) {
    epubxTextElements().css('margin-bottom', epubxPx(height));
}

function setHxFontSize(size) {
    epubxHxElements().css('font-size', epubxPx(size));
}

function setHxFontLineHeight(height) {
    epubxHxElements().css('line-height', epubxPx(height));
}

function setHxParagraphHeight(height) {
    epubxHxElements().css('margin-bottom', epubxPx(height));
}

// 字体名为空时恢复书本身的字体
function setFontFamily(name) {
    epubxTextElements().add(epubxHxElements()).css('font-family', name ? name : '');
}

function setFontWeight(weight) {
    epubxContent().css('font-weight', weight);
}

function changeFontColor(color) {
    $(document.body).css('color', color);
    epubxContent().css('color', color);
}

// 章节的纯文字（页面摘要、书签文字用）
function getChapterContent() {
    return epubxContent().text().replace(/\s+/g, ' ').trim();
}

//------  搜索  ------//

// 当前跳到的搜索结果
function addAltFocus(tag) {
    $(epubxAltElement(tag)).addClass('epubx_search1');
}

function clearAltFocus(tag) {
    $(epubxAltElement(tag)).removeClass('epubx_search1');
}

function clearSearchHighLight() {
    $('.epubx_search, .epubx_search1').removeClass('epubx_search epubx_search1').css('color', '');
}

//------  图片  ------//

// 点图片：带注释文字的小图标弹出注释，其他图片放大显示
function showImageAlt() {
    $(document).off('click.epubx', 'img').on('click.epubx', 'img', function () {
        if (typeof imagelistner === 'undefined') return;
        var offset = $(this).offset();
        var alt = this.getAttribute('alt') || this.getAttribute('title') || '';
        if (alt && Math.max(offset.width, offset.height) <= 48) {
            imagelistner.showImageAlt(alt, String(offset.top), String(offset.left), String(offset.width), String(offset.height));
        } else {
            imagelistner.openImage(this.src);
        }
    });
}

// 没能加载的图片换成给定的地址
function changeImage(url) {
    $('img').each(function () {
        if (this.complete && this.naturalWidth === 0 && this.src !== url) this.src = url;
    });
}

// 图片按设备像素密度显示原大，不超出页宽和页高
function resizeImg(density) {
    var d = parseFloat(density) || 1;
    var maxHeight = window.innerHeight - 80;
    $('img').not('.noModify').each(function () {
        if (!this.naturalWidth) return;
        var w = this.naturalWidth / d, h = this.naturalHeight / d;
        var ratio = Math.min(1, maxHeight / h);
        $(this).css({width: Math.round(w * ratio) + 'px', height: Math.round(h * ratio) + 'px', 'max-width': '100%'});
    });
}

//------  iframe  ------//

// 按给定缩放比例的 iframe 区域 "左;上;宽;高"，没有 iframe 时为 null
function getIframeArea(scale) {
    var el = document.getElementById('epubx_iframe');
    if (!el) return null;
    var zoom = epubxRenditionZoom(scale);
    var left = 0, top = 0, node = el;
    while (node) {
        left += node.offsetLeft;
        top += node.offsetTop;
        node = node.offsetParent;
    }
    return [left * zoom, top * zoom, el.offsetWidth * zoom, el.offsetHeight * zoom].join(';');
}

// 在 iframe 里触摸时不让外层视图拦截滑动
function addIFrameEvent() {
    if (typeof imagelistner === 'undefined') return;
    $('iframe').each(function () {
        var targets = [this];
        try {
            if (this.contentDocument) targets.push(this.contentDocument);
        } catch (e) {
            // 跨域的 iframe 只能在元素上监听
        }
        $(targets).off('.epubx')
            .on('touchstart.epubx', function () { imagelistner.requestEvent(true); })
            .on('touchend.epubx touchcancel.epubx', function () { imagelistner.requestEvent(false); });
    });
}

$(function () {
    if (typeof imagelistner !== 'undefined') imagelistner.loadFinished(true);
});
