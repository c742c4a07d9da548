/*
 * EPUB 阅读页的划线与笔记脚本（依赖 zepto）：笔记按章节正文（#epubx_content）的文字位置
 * [起, 止) 记录，用 <span class="epubx_note" data-alt="#epubx_note_N"> 包住这段文字显示。
 * 由 CustomWebView / EPubXDrawView 调用，结果经 window.JSInterface（CustomWebView.ActionSelectInterface）回报：
 * onLineOrNote(章节, 文字, 标签, 起点所在笔记, 终点所在笔记, 起, 止, 1 划线 / 2 笔记, 颜色)、
 * onCopyOrShare(文字, 1 复制 / 2 分享)、onClickNote(标签, 文字, 上, 左, 点击处上, 点击处左, 宽, 高)。
 */
function epubxNoteRoot() {
    return document.getElementById('epubx_content') || document.body;
}

function epubxTextNodes(root) {
    var nodes = [];
    var walker = document.createTreeWalker(root, NodeFilter.SHOW_TEXT, null, false);
    while (walker.nextNode()) nodes.push(walker.currentNode);
    return nodes;
}

// (节点, 偏移) 在正文文字中的位置
function epubxTextOffset(container, offset) {
    var root = epubxNoteRoot();
    var range = document.createRange();
    range.setStart(root, 0);
    if (root.contains(container)) {
        range.setEnd(container, offset);
    } else {
        range.setEnd(root, root.childNodes.length);
    }
    return range.toString().length;
}

function epubxNoteSpans(tag) {
    return $('span.epubx_note').filter(function () {
        return this.getAttribute('data-alt') === tag;
    });
}

// 页面上各笔记的位置：标签 -> {start, end}
function epubxNoteRanges() {
    var ranges = {}, pos = 0;
    epubxTextNodes(epubxNoteRoot()).forEach(function (node) {
        var span = $(node).closest('span.epubx_note');
        if (span.length) {
            var tag = span.attr('data-alt');
            if (!ranges[tag]) ranges[tag] = {start: pos, end: pos};
            ranges[tag].end = pos + node.data.length;
        }
        pos += node.data.length;
    });
    return ranges;
}

function epubxNoteTagAt(node) {
    var span = $(node).closest('span.epubx_note');
    return span.length ? span.attr('data-alt') : '';
}

// 用笔记的 span 包住正文文字 [start, end)，第一段 span 的 id 为标签（供跳转定位）
function epubxWrapNote(start, end, tag, color, underline) {
    var pos = 0, first = true;
    epubxTextNodes(epubxNoteRoot()).forEach(function (node) {
        var len = node.data.length;
        var s = Math.max(start, pos), e = Math.min(end, pos + len);
        if (s < e && !/^(script|style)$/i.test(node.parentNode.nodeName)) {
            var part = node;
            if (e - pos < len) part.splitText(e - pos);
            if (s > pos) part = part.splitText(s - pos);
            var span = document.createElement('span');
            span.className = 'epubx_note';
            span.setAttribute('data-alt', tag);
            if (first) span.id = tag.replace(/^#/, '');
            if (underline) {
                span.style.textDecoration = 'underline';
            } else {
                span.style.backgroundColor = color;
            }
            part.parentNode.insertBefore(span, part);
            span.appendChild(part);
            first = false;
        }
        pos += len;
    });
}

function epubxUnwrapNote(tag) {
    epubxNoteSpans(tag).each(function () {
        var parent = this.parentNode;
        while (this.firstChild) parent.insertBefore(this.firstChild, this);
        parent.removeChild(this);
        parent.normalize();
    });
}

function epubxNewNoteTag() {
    var max = -1;
    $('span.epubx_note').each(function () {
        var m = /epubx_note_(\d+)$/.exec(this.getAttribute('data-alt'));
        if (m) max = Math.max(max, parseInt(m[1], 10));
    });
    return '#epubx_note_' + (max + 1);
}

// 把选中的文字记为划线或笔记；与之重叠的笔记并入新的笔记（Java 侧按起点/终点所在笔记和被包含的笔记删去旧的）
function epubxRangeToNote(actionMode, color, underline) {
    var sel = window.getSelection();
    if (!sel || sel.rangeCount === 0 || sel.isCollapsed) return;
    var range = sel.getRangeAt(0);
    var start = epubxTextOffset(range.startContainer, range.startOffset);
    var end = epubxTextOffset(range.endContainer, range.endOffset);
    var startTag = epubxNoteTagAt(range.startContainer);
    var endTag = epubxNoteTagAt(range.endContainer);
    var ranges = epubxNoteRanges();
    if (startTag) start = Math.min(start, ranges[startTag].start);
    if (endTag) end = Math.max(end, ranges[endTag].end);
    if (start >= end) return;
    for (var tag in ranges) {
        if (tag === startTag || tag === endTag || (ranges[tag].start > start && ranges[tag].end < end)) epubxUnwrapNote(tag);
    }
    var text = epubxNoteRoot().textContent.substring(start, end);
    var newTag = epubxNewNoteTag();
    epubxWrapNote(start, end, newTag, color, underline);
    sel.removeAllRanges();
    if (typeof JSInterface !== 'undefined') {
        // 章节号由页面所在的阅读视图补上
        JSInterface.onLineOrNote('', text, newTag, startTag, endTag, String(start), String(end), actionMode, color);
    }
}

// 划线（背景色）
function rangeChangeColorAndroid(color) {
    epubxRangeToNote('1', color, false);
}

// 划线（下划线）
function rangeAddLineAndroid() {
    epubxRangeToNote('1', '', true);
}

// 笔记：先标出文字，再由 Java 侧打开编辑框
function rangeAddNoteAndroid(color) {
    epubxRangeToNote('2', color, false);
}

function copySelectedText(type) {
    var sel = window.getSelection();
    var text = sel ? sel.toString() : '';
    if (!text || typeof JSInterface === 'undefined') return;
    JSInterface.onCopyOrShare(text, String(type));
    sel.removeAllRanges();
}

// 按 Java 侧的笔记（[{noteId, noteAltTag, noteColor, noteStartPos, noteEndPos}]）重新标出本章的笔记
function initPageNote(notes) {
    var list = typeof notes === 'string' ? (notes ? JSON.parse(notes) : []) : notes;
    $('span.epubx_note').each(function () {
        epubxUnwrapNote(this.getAttribute('data-alt'));
    });
    (list || []).forEach(function (note) {
        epubxWrapNote(note.noteStartPos, note.noteEndPos, note.noteAltTag, note.noteColor, false);
    });
}

// 写了笔记文字的划线加上标记
function addNotesStyle(tag) {
    epubxNoteSpans(tag).css('border-bottom', '1px dashed #e67e22');
}

function deleteNotesStyle(tag) {
    epubxUnwrapNote(tag);
}

$(function () {
    var notes = document.body.getAttribute('epubx_notes');
    if (notes) initPageNote(notes);

    // 点已有的笔记：报告笔记的位置、点击处和笔记区域的大小，Java 侧弹出笔记菜单
    $(document).on('click', 'span.epubx_note', function (e) {
        if (typeof JSInterface === 'undefined') return;
        var tag = this.getAttribute('data-alt');
        var spans = epubxNoteSpans(tag);
        var first = spans.eq(0).offset();
        var left = first.left, top = first.top, right = first.left + first.width, bottom = first.top + first.height;
        spans.each(function () {
            var o = $(this).offset();
            left = Math.min(left, o.left);
            top = Math.min(top, o.top);
            right = Math.max(right, o.left + o.width);
            bottom = Math.max(bottom, o.top + o.height);
        });
        JSInterface.onClickNote(tag, spans.text(), String(first.top), String(first.left), String(e.pageY), String(e.pageX),
            String(right - left), String(bottom - top));
    });
});
